/*
 * Keeps a test-environment switch in the "FlutterSharedPreferences" store under
 * "flutter.running_env_test", caches it in a static field, and checks whether location services
 * are on. init fills the cache from preferences, setTestEnv updates both the store and the cache,
 * and isTestEnv reads only the cache. isTestEnv also returns true for any debuggable build, so
 * ConfigUtil.loadConfig must run first for that check to take effect.
 */
package com.dralabex.supermap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class FlutterUtil {
    private static final String FLUTTER_SHARE_PREFERENCES_NAME = "FlutterSharedPreferences";
    private static final String RUNNING_ENV_TEST = "flutter.running_env_test";
    private static boolean mIsRunningEnvDebug;

    public static void init(Context context) {
        mIsRunningEnvDebug = FlutterUtil.isRunningEnvDebug(context);
    }

    public static boolean isTestEnv() {
        if (ConfigUtil.isIsDebug()) {
            return true;
        }
        return mIsRunningEnvDebug;
    }

    /**
     * apply writes in the background, but the cache changes at once, so isTestEnv sees the new
     * value immediately.
     */
    public static void setTestEnv(Context context, boolean isRunningEnvDebug) {
        FlutterUtil.getFlutterSharedPreferences(context).edit().putBoolean(RUNNING_ENV_TEST, isRunningEnvDebug).apply();
        mIsRunningEnvDebug = isRunningEnvDebug;
    }

    public static SharedPreferences getFlutterSharedPreferences(Context context) {
        return context.getSharedPreferences(FLUTTER_SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static boolean isRunningEnvDebug(Context context) {
        return FlutterUtil.getFlutterSharedPreferences(context).getBoolean(RUNNING_ENV_TEST, false);
    }

    /**
     * 检测 Location Service 是否开启
     */
    public static boolean isLocationEnabled(Context context) {
        // From API 19 the LOCATION_MODE setting is read: any mode other than off counts as
        // enabled, and a missing setting counts as disabled.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before API 19, a null or empty provider list means disabled.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
}
