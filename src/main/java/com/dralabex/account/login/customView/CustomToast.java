/*
 * Static helpers that show a message as a short or long toast built by ToastUtil.makeText. The
 * resource-id and convenience overloads all funnel into show(context, msg, type, place); the
 * convenience methods pass bottom=false, which maps to PLACE_TOP. Null or empty messages show
 * nothing and return null.
 */
package com.dralabex.account.login.customView;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dralabex.module.common.system.ToastUtil;

/**
 * 自定义的Toast
 *
 */
public class CustomToast {

    public static final int PLACE_TOP    = 100;
    public static final int PLACE_CENTER = 200;
    public static final int PLACE_BOTTOM = 300;

    public static final int STYLE_ALTER   = 1;
    public static final int STYLE_CONFIRM = 2;
    public static final int STYLE_INFO    = 3;

    private static final int COLOR_ALTER   = 0xCCCC0000;
    private static final int COLOR_CONFIRM = 0xCCFF8800;
    private static final int COLOR_INFO    = 0xCC669900;

    public static void showAlert(Context context, int resId) {
        show(context, resId, STYLE_ALTER, false);
    }

    public static void showAlert(Context context, CharSequence msg) {
        show(context, msg, STYLE_ALTER, false);
    }

    public static void showConfirm(Context context, int resId) {
        show(context, resId, STYLE_CONFIRM, false);
    }

    public static void showConfirm(Context context, CharSequence msg) {
        show(context, msg, STYLE_CONFIRM, false);
    }

    public static void showInfo(Context context, int resId) {
        show(context, resId, STYLE_INFO, false);
    }

    public static void showInfo(Context context, CharSequence msg) {
        show(context, msg, STYLE_INFO, false);
    }

    public static void show(Context context, int resId, int type, boolean bottom) {
        // Resolves the resource string first, so an unknown id throws from getString before any
        // toast is made.
        show(context, context.getResources().getString(resId), type, bottom);
    }

    public static void show(Context context, CharSequence msg, int type, boolean bottom) {
        // The boolean only chooses between PLACE_BOTTOM and PLACE_TOP.
        show(context, msg, type, bottom ? PLACE_BOTTOM : PLACE_TOP);
    }

    public static void showInfo(Context context, CharSequence msg, int place) {
        show(context, msg, STYLE_INFO, place);
    }

    public static Toast show(Context context, CharSequence msg, int type, int place) {
        // The shown Toast is returned; null means nothing was shown.
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        Toast toast = ToastUtil.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    /**
     * @param ms millisecond
     */
    public static Toast show(Context context,
                             CharSequence msg,
                             int type,
                             int place,
                             int ms) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        // Toasts offer only two durations, so ms is bucketed: 2000 or less gives LENGTH_SHORT, and
        // 2500, for example, gives LENGTH_LONG.
        Toast toast = ToastUtil.makeText(context, msg, ms <= 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }
}
