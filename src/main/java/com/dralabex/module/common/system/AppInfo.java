/*
 * Exposes app-wide facts: device identifiers built once when the class loads, the installed
 * version name, a process name looked up by pid, and whether the app carries the debuggable flag.
 * Methods without a Context read the application from LibCommonCtx, so it must be ready before
 * they run.
 */
package com.dralabex.module.common.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.security.CryptAES;
import com.dralabex.module.common.security.UserDeviceID;

import java.util.List;

public class AppInfo {
    private static final String TAG = "AppInfo";
    public static String DEVICE_IMEI = UserDeviceID.getIMEI();
    public static String DEVICE_ID = UserDeviceID.getUdid();
    /**
     * Static fields initialize top to bottom, so both ids are already set when they are joined
     * here. AES_ENDOCE_ID is derived from this joined string, and MUID reuses it unchanged.
     */
    public static String AES_ENDOCE_ID_NO_CRYPT = DEVICE_IMEI + DEVICE_ID;
    //AES加密过的设备ID
    public static final String AES_ENDOCE_ID = CryptAES.endoceAes(AES_ENDOCE_ID_NO_CRYPT);
    public static String MUID = AES_ENDOCE_ID_NO_CRYPT;
    /**
     * 获取当前版本号
     */
    public static String getCurrentVersionName() {
        try {
            return LibCommonCtx.getInstanceApp().getPackageManager().getPackageInfo(LibCommonCtx.getInstanceApp().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Scans the running processes in order and returns the name of the first one with a matching
     * pid, or null if none matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        PackageManager pm = cxt.getPackageManager();

        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            try {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            } catch (Exception e) {
                LogUtils.e(TAG,e.toString());
            }
        }
        return null;
    }

    /**
     * 判断是否调试模式
     *
     * @return eg：true-调试模式 false-非调试模式
     */
    public static boolean isBuildDebug() {
        return (LibCommonCtx.getInstanceApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
