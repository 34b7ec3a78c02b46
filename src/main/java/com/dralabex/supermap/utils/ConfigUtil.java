/*
 * Reads the app's version name and code, a "supermapFlavor" manifest meta-data value and the
 * debuggable flag from PackageManager, and keeps them in static fields for the static getters.
 * loadConfig must run before any getter is read, otherwise the getters return null, 0 or false.
 */
package com.dralabex.supermap.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ConfigUtil {

    private static String versionName;

    private static int versionCode;

    private static String flavor;

    private static boolean isDebug;

    /**
     * If the package lookup fails, the error is only logged, and any fields not yet reached keep
     * their previous values.
     */
    public static void loadConfig(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the manifest has no such key.
            flavor = appInfo.metaData.getString("supermapFlavor", null);
            isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getFlavor() {
        return flavor;
    }

    public static boolean isIsDebug() {
        return isDebug;
    }
}
