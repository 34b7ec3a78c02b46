package com.dralabex.account.login.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the color's luminance (0-255) is below the given level in percent of white.
     */
    public static boolean isBlackColor(int color, int level) {
        int grey = (int) (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114);
        return grey < level * 255 / 100;
    }

    /**
     * Dark status bar icons: through MIUI's window flag on MIUI, through the light status bar flag
     * from Android M on. False when neither applies.
     */
    public static boolean setStatusBarDarkIcon(Activity activity, boolean dark) {
        if (MiUiUtils.isMiui() && XiaomiStatusBarUtils.setStatusBarDarkIcon(activity, dark)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
            return true;
        }
        return false;
    }
}
