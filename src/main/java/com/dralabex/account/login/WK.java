/*
 * Static helpers for the login code: null-tolerant emptiness and equality checks, layout
 * inflation, mm:ss time formatting, a digit check, opening this app's system settings page, a
 * click throttle and bitmap downscaling. Only isFastClick keeps state, in a static timestamp
 * shared by every caller.
 */
package com.dralabex.account.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralabex.account.login.utils.MiUiUtils;

import java.util.Collection;
import java.util.Map;

public class WK {

    private static long lastClickTime;// Static the time of last clicking

    private static final int MIN_DELAY_TIME = 1000;// Defines the minimum interval between clicks

    /**
     * Each empty overload treats null the same as zero elements, so callers need no separate null
     * check.
     */
    public static boolean empty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T>  boolean empty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean empty(SparseArray<?> sparseArray) {
        return sparseArray == null || sparseArray.size() == 0;
    }

    public static boolean empty(int[] vector) {
        return vector == null || vector.length == 0;
    }

    public static boolean empty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    public static boolean empty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Two nulls are equal and a null first argument equals nothing else; otherwise the result is
     * o1.equals(o2).
     */
    public static boolean eq(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        }
        if (o1 == null) {
            return false;
        }
        return o1.equals(o2);
    }

    public static View inflate(Context context, int resource) {
        return inflate(context, resource, (ViewGroup) null);
    }

    /**
     * A non-null root also means the view is attached to it, while a null root leaves it detached.
     */
    public static View inflate(Context context, int resource, ViewGroup root) {
        return inflate(context, resource, root, root != null);
    }

    public static View inflate(Context context, int resource, ViewGroup root, boolean attachToRoot) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) throw new AssertionError("LayoutInflater not found.");
        return inflater.inflate(resource, root, attachToRoot);
    }

    /**
     * Takes a count of seconds and does not wrap minutes at 60, so 125 gives "02:05" and 3725
     * gives "62:05".
     */
    public static String formattedTime( long time){
        long minute = time / 60;
        long second = time % 3600 % 60;
        String minuteStr = minute < 10 ? "0"+minute : minute+"";
        String secondStr = second < 10 ? "0"+second : second+"";
        return minuteStr+":"+secondStr;
    }

    /**
     * Matches zero or more digits 0-9, so an empty string counts as numeric, "-1" and "1.5" do
     * not, and a null argument throws NullPointerException.
     */
    public static boolean isNumeric(String str) {

        if (str.matches("\\d*")) {
            return true;
        } else {
            return false;
        }
    }

    private static void openAppDetailSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null)));
    }

    /**
     * Does nothing for a null context. When MiUiUtils.isMiui() is true it starts a fixed component
     * by class name, and if that launch throws it falls back to the standard details screen for
     * this package.
     */
    public static void openAppDetailSettingsCompact(Context context){
        if( context==null ) {
            return;
        }
        try {
            if( MiUiUtils.isMiui() ){
                Intent intent = new Intent();
                intent.setClassName("com.miui.securitycenter", "com.miui.appmanager.AppManagerMainActivity");
                context.startActivity(intent);
            }else{
                openAppDetailSettings(context);
            }
        } catch (Exception e) {
            openAppDetailSettings(context);
        }
    }

    /**
     * Returns true when called less than 1000 ms after the previous call. The timestamp is updated
     * on every call, even on rejected ones, so calls at 5000, 5600 and 6700 ms return false, true
     * and false.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }
    /**
     * Returns a new, smaller bitmap and recycles the input, so the caller must not use the bitmap
     * it passed in afterwards.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap){
        if(bitmap == null){
            return null;
        }
        int oldHeight = bitmap.getHeight();
        int oldWidth = bitmap.getWidth();
        int divide = 4;
        // Widths of 1080 or more are reduced to 1/16, widths of 720 or more to 1/12, so 720 becomes
        // 60. Smaller widths are reduced to 1/4, so 700 becomes 175.
        if(oldWidth >= 1080){
            divide = 16;
        }else if(oldWidth >= 720){
            divide = 12;
        }else{
            divide = 4;
        }
        Matrix matrix = new Matrix();
        float scale = 1.0f/divide;
        matrix.setScale(scale,scale);
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap,0,0,oldWidth,oldHeight,matrix,false);
        if(!bitmap.isRecycled()){
            bitmap.recycle();
        }
        return resultBitmap;
    }
}
