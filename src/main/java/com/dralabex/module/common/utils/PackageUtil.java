/*
 * Helpers for other installed apps: listing packages, checking whether a package is installed,
 * launching an app by package name (optionally with a data URI), and opening an app store page.
 * The package name constants feed the install checks.
 */
package com.dralabex.module.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

public class PackageUtil {

    public static final String ZENTAFEN_PACKNAME = "com.zentaFen";    //租租车
    public static final String DRALABEX_TRAVEL_PACKNAME = "com.dralabex.travel.android";    // 探途旅游
    public static final String ERC_PACKNAME = "com.easyrentcars.android";    // 易汽车

    /**
     * 返回当前手机中安装的应用列表
     */
    public static List getAppList(Activity activity) {
        // Flags 0 means each returned PackageInfo carries only its basic fields.
        return activity.getPackageManager().getInstalledPackages(0);
    }

    public static boolean isInstallZentaFen(Activity activity) {
        return isInstallAPP(activity, ZENTAFEN_PACKNAME);
    }

    public static boolean isInstallDralabexTravel(Activity activity) {
        return isInstallAPP(activity, DRALABEX_TRAVEL_PACKNAME);
    }

    /**
     * 判断是否安装了某APP
     *
     * @param ctx         上下文
     * @param packageName 是否安装的APP包名
     */
    public static boolean isInstallAPP(Context ctx, String packageName) {
        boolean isInstall = true;
        try {
            // Creating a context for an absent package throws NameNotFoundException, and that is
            // what makes the result false. A SecurityException leaves it true.
            Context targetContext = ctx.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            if (targetContext == null) isInstall = false;
        } catch (PackageManager.NameNotFoundException e) {
            isInstall = false;
        } catch (SecurityException e) {

        }
        return isInstall;
    }

    public static void startActivity(Activity activity, String packageName) {
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package has no launcher activity or is
        // not installed; in that case nothing happens.
        if (launchIntent != null) activity.startActivity(launchIntent);
    }

    /**
     * 打开应用市场
     *
     * @param packageName 要在应用市场中打开的APP包名
     */
    public static boolean openAppMarket(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(activity.getPackageManager()) != null)
        {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void startActivity(Activity activity, String packageName, Uri uri) {
        Intent launchIntentForPackage = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntentForPackage == null) return;
        // The URI is set on the target app's launch intent, so its launcher activity receives it
        // through getData.
        launchIntentForPackage.setData(uri);
        activity.startActivity(launchIntentForPackage);
    }
}
