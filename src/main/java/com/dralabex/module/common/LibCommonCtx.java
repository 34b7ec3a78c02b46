package com.dralabex.module.common;

import android.app.Application;

/**
 * Static holder whose getters return null until initDralabexMapCtx has run; a later call replaces
 * both values.
 */
public class LibCommonCtx {
    private static Application instanceApp;
    private static DralabexMapSDKAppInfo appBaseInfo;

    public static synchronized void initDralabexMapCtx(Application app, DralabexMapSDKAppInfo baseAppInfo) {
        instanceApp = app;
        appBaseInfo = baseAppInfo;
    }

    public static Application getInstanceApp() {
        return instanceApp;
    }

    public static DralabexMapSDKAppInfo getBaseAppInfo() {
        return appBaseInfo;
    }

    public interface DralabexMapSDKAppInfo {

        int getVersionCode();

        String getMajiaType();
    }
}
