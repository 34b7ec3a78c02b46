/*
 * Reads the status bar height and switches two system UI states of a window: immersion, where the
 * layout extends under a transparent status bar, and dark icons for a light background. Each
 * setter reads the decor view's current visibility flags and sets or clears only its own bits. The
 * two states can therefore be changed independently and in any order.
 */
package com.dralabex.module.common.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers: its height, immersion (content drawn under a transparent bar) and dark icons.
 */
public class StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        // The dimen is looked up by name in the framework's resources; when it is not found the id
        // is 0 and the height is 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static void setStatusBarImmersion(Window window) {
        // The translucent flag would keep the system's own tinted bar; clearing it and asking to
        // draw bar backgrounds lets the transparent color set below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // OR-ing keeps other bits, such as the light status bar flag; LAYOUT_FULLSCREEN puts the
        // content under the bar and LAYOUT_STABLE keeps the insets stable.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarImmersion(Activity activity, boolean immersion) {
        Window window = activity.getWindow();
        if (immersion) {
            setStatusBarImmersion(window);
        } else {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        }
    }

    public static boolean isActivityImmersion(Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Only LAYOUT_FULLSCREEN is tested, so a window where other code set that flag also counts
        // as immersive.
        return (flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    /**
     * Dark status bar icons (for a light background) when dark is true, light icons otherwise.
     */
    public static void setStatusBarDarkTheme(Window window, boolean dark) {
        // The light status bar flag exists from API 23 on; below that the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarDarkTheme(Activity activity, boolean dark) {
        setStatusBarDarkTheme(activity.getWindow(), dark);
    }
}
