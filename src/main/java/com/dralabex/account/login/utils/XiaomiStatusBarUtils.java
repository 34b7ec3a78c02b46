/*
 * Reads the MIUI version name once, when the class loads, and uses it to set dark or light status
 * bar icons through reflection on MIUI-only window APIs. The static block fills sMiuiVersionName
 * only when RomUtils reports MIUI; otherwise it stays null and every version check returns false.
 * setStatusBarDarkIcon acts only on versions v5 to v8 and returns whether the reflective call
 * completed.
 */
package com.dralabex.account.login.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.dralabex.module.common.system.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MIUI 通过 MIUI提供的方法设置为黑色状态栏
 */
public class XiaomiStatusBarUtils {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    /**
     * Stays null off MIUI, or if reading the property throws.
     */
    private static String sMiuiVersionName;
    static {
        if (RomUtils.isMiui()) {
            try {
                sMiuiVersionName = RomUtils.getProp(KEY_MIUI_VERSION_NAME);
                if (!TextUtils.isEmpty(sMiuiVersionName)) {
                    // Lowercasing lets a value such as "V8" match the lowercase literals in the
                    // checks below.
                    sMiuiVersionName = sMiuiVersionName.toLowerCase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改 MIUI V5 至 V8 状态栏图标颜色。
     * 核心原理是通过反射调用 Window 的 setExtraFlags 方法
     */
    public static boolean setStatusBarDarkIcon(Activity activity, boolean dark) {
        // Any other version, including v9 or null, skips reflection and returns false.
        if (isMIUIV5()||isMIUIV6()||isMIUIV7()||isMIUIV8()) {
            Class clazz = activity.getWindow().getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);

                if (dark) {
                    // Dark mode passes the flag as both arguments, while the clearing call passes
                    // 0 with the same flag.
                    extraFlagField.invoke(activity.getWindow(), darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(activity.getWindow(), 0, darkModeFlag);//清除黑色字体
                }
                return true;
            } catch (Exception e) {
                // A missing class, field or method lands here and falls through to return false.
                e.printStackTrace();
            }
        }
        return false;
    }

    /*
     *  Miui系统V5版本
     */
    public static boolean isMIUIV5() {
        // TextUtils.equals gives false when sMiuiVersionName is null, because the literal is never
        // null.
        return TextUtils.equals("v5", sMiuiVersionName);
    }

    /*
     *  Miui系统V6版本
     */
    public static boolean isMIUIV6() {
        return TextUtils.equals("v6", sMiuiVersionName);
    }

    /*
     *  Miui系统V7版本
     */
    public static boolean isMIUIV7() {
        return TextUtils.equals("v7", sMiuiVersionName);
    }

    /*
     *  Miui系统V8版本
     */
    public static boolean isMIUIV8() {
        return TextUtils.equals("v8", sMiuiVersionName);
    }

    /*
     *  Miui系统V9版本
     */
    public static boolean isMIUIV9() {
        return TextUtils.equals("v9", sMiuiVersionName);
    }
}
