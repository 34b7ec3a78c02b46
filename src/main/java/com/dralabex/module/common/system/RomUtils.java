/*
 * Detects the vendor ROM and asks vendor-specific sources whether the screen has a notch. MIUI is
 * recognised by a system property read through reflection, and vivo and OPPO by the manufacturer
 * string. Each notch check uses its own vendor API and reports false when that API is missing.
 */
package com.dralabex.module.common.system;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Which vendor ROM the device runs, and whether its screen has a notch.
 */
public class RomUtils {

    /**
     * SystemProperties is hidden from the SDK, so its static get is reached by reflection; any
     * failure, such as a missing class or method, yields null.
     */
    public static String getProp(String key) {
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Method get = sp.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isMiui() {
        // A null from a failed lookup and an empty value both count as not MIUI.
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Vivo reports its notch through android.util.FtFeature (feature 0x20). */
    public static boolean vivoNotch() {
        // On devices without this class the lookup throws and the result is false.
        try {
            Class<?> ft = Class.forName("android.util.FtFeature");
            Method m = ft.getMethod("isFeatureSupport", int.class);
            return (Boolean) m.invoke(null, 0x20);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean oppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /** Lets the window draw into the notch area when MIUI reports a notch. */
    public static boolean miuiNotch(Window window) {
        // The property must read exactly "1"; null or any other value means no notch.
        if (window == null || !"1".equals(getProp("ro.miui.notch"))) {
            return false;
        }
        // Below API 28 there is no cutout mode to set, but true is still returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Changes to the attributes object apply only once it is set back on the window.
            window.setAttributes(lp);
        }
        return true;
    }
}
