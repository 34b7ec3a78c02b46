package com.dralabex.module.common.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralabex.module.common.LibCommonCtx;

/**
 * The app's shared preferences. Usable before init(): AppInfo and Udid read and write it while
 * UrlConstants loads, which happens before the Application calls init().
 */
public class AppSp {

    private static final String SP_NAME = "app_sp";
    private static final String KEY_LAUNCHED_BEFORE = "key_app_launched_before";

    private static Boolean sFirstLaunch;

    public static void init() {
        sp();
        isThisAppFirstTimeLaunch();
    }

    private static SharedPreferences sp() {
        return LibCommonCtx.getInstanceApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True during the whole first run of the app after install, false in every later run.
     */
    public static synchronized boolean isThisAppFirstTimeLaunch() {
        if (sFirstLaunch == null) {
            sFirstLaunch = !sp().getBoolean(KEY_LAUNCHED_BEFORE, false);
            if (sFirstLaunch) {
                sp().edit().putBoolean(KEY_LAUNCHED_BEFORE, true).apply();
            }
        }
        return sFirstLaunch;
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    /**
     * Saves at once (apply) and hands back the editor, so a caller may still commit it.
     */
    public static SharedPreferences.Editor putString(String key, String value) {
        SharedPreferences.Editor editor = sp().edit().putString(key, value);
        editor.apply();
        return editor;
    }

    public static boolean putString(String key, String value, boolean commitNow) {
        SharedPreferences.Editor editor = sp().edit().putString(key, value);
        if (commitNow) {
            return editor.commit();
        }
        editor.apply();
        return true;
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    public static boolean contains(String key) {
        return sp().contains(key);
    }
}
