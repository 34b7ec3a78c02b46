package com.dralabex.supermap.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the Xposed framework is present: its installer app is installed or its bridge
 * class can be loaded.
 */
public class XposedCheckManager {
    private static final String[] XPOSED_PACKAGES = {"de.robv.android.xposed.installer",
            "org.meowcat.edxposed.manager", "org.lsposed.manager"};

    public boolean isXposedExist(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : XPOSED_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        try {
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
