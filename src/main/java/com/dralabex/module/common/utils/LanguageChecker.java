/*
 * Caches the display language code of the default locale and tells whether it is Chinese. The
 * cache fills on first read, and init refreshes it.
 */
package com.dralabex.module.common.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageChecker {
    private static final String TAG = "LanguageChecker";
    private static String sCurrentLanguage;

    public static void init(){
        initLanguage();
    }

    public interface Switch{
        void onZH();
        void onEN();
    }

    public static boolean isZH() {
        if (TextUtils.isEmpty(sCurrentLanguage)) {
            initLanguage();
        }
        // Locale.CHINESE.getLanguage() is "zh", so any Chinese variant, such as zh_CN or zh_TW,
        // counts as Chinese.
        return sCurrentLanguage.equals(Locale.CHINESE.getLanguage());
    }

    private static void initLanguage() {
        // From API 24 the DISPLAY-category default is used; older versions have only the single
        // default locale.
        sCurrentLanguage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Locale.getDefault(Locale.Category.DISPLAY).getLanguage() : Locale.getDefault().getLanguage();
    }

    public static String getCurrentLanguage(){
        if (TextUtils.isEmpty(sCurrentLanguage)) {
            initLanguage();
        }
        return sCurrentLanguage;
    }

    public static void onDifferent(Switch s) {
        if (isZH())
            s.onZH();
        else
            s.onEN();
    }
}
