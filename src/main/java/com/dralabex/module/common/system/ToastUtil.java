/*
 * Builds and shows Toast messages from text or a string resource, using the application context
 * from LibCommonCtx when the caller passes null. The show variants build through makeText and show
 * the toast at once. makeText returns the toast unshown, so the caller can adjust it or show it
 * later.
 */
package com.dralabex.module.common.system;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.dralabex.module.common.LibCommonCtx;

/**
 * Toasts; a null context falls back to the application.
 */
public class ToastUtil {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context != null ? context : LibCommonCtx.getInstanceApp(), text, duration);
    }

    public static Toast makeText(Context context, @StringRes int resId, int duration) {
        return Toast.makeText(context != null ? context : LibCommonCtx.getInstanceApp(), resId, duration);
    }

    public static void show(Context context, CharSequence text, int duration) {
        makeText(context, text, duration).show();
    }

    public static void show(Context context, @StringRes int resId, int duration) {
        makeText(context, resId, duration).show();
    }

    /**
     * The String is passed as a CharSequence, so the text overload is chosen, not the resource-id
     * one.
     */
    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }
}
