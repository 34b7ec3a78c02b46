/*
 * Reads the app's own manifest meta-data once at startup. When a non-empty weChatId is present, it
 * creates the WeChat API object and registers the app id with it, then keeps the object in a
 * static field.
 */
package com.dralabex.map;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Registers the app with the share platforms at start: WeChat with the manifest meta-data "weChatId".
 */
public class ShareManager {

    private static IWXAPI wxApi;

    public static void init(Application application) {
        try {
            ApplicationInfo appInfo = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, so that case is checked
            // first; a missing or empty id skips registration entirely.
            String weChatId = appInfo.metaData == null ? null : appInfo.metaData.getString("weChatId");
            if (!TextUtils.isEmpty(weChatId)) {
                wxApi = WXAPIFactory.createWXAPI(application, weChatId, true);
                wxApi.registerApp(weChatId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup uses the app's own package name, so a failure is only logged and startup
            // continues.
            e.printStackTrace();
        }
    }
}
