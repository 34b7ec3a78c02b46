/*
 * Sets up process-wide services once at start: crash reporting, network monitoring, sharing, the
 * common library context, user-agent strings, preferences, the bundled offline map database, map
 * and POI configuration, accounts, file logging and event upload. In this order, preferences are
 * initialised before their first-launch flag is read, the offline database is copied before the
 * map SDK starts, and UserManager is set up before the log tree and upload helper ask it for the
 * user ID.
 */
package com.dralabex.supermap.demo;

import android.app.Application;
import android.os.Build;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.map.share.ShareUtils;
import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.file.FileUtils;
import com.dralabex.module.common.locale.LocaleHelper;
import com.dralabex.module.common.log.FileLogTree;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.NetworkMonitor;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.module.common.statistics.SampleHttpPostHooker;
import com.dralabex.module.common.statistics.UploadTask;
import com.dralabex.module.common.statistics.UploadTaskHelper;
import com.dralabex.module.common.system.AppInfo;
import com.dralabex.sdk.MapboxUtils;
import com.dralabex.sdk.PoiCategoryConfig;
import com.dralabex.sdk.DralabexMapBox;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

public class SuperMapApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        CrashReport.initCrashReport(getApplicationContext());

        UMConfigure.setLogEnabled(false);

        NetworkMonitor.getInstance().register(this);

        //分享用
        ShareUtils.init(this, this.getCacheDir().getPath());

        // Supplies a fixed type string and version code to the common library.
        LibCommonCtx.initDralabexMapCtx(this, new LibCommonCtx.DralabexMapSDKAppInfo() {
            @Override
            public String getMajiaType() {
                return "popular";
            }

            @Override
            public int getVersionCode() {
                return 100056;
            }
        });

        // Built once at start-up, so a later language change shows only after the process
        // restarts. Shape: prefix/package/version name(Android;
        // Android<release>;<brand>/<model>;<language>) LNG/<language> MUID/<id>; with release 13
        // the middle reads "Android13".
        UrlConstants.USER_AGENT = "ZZCAndroid/" + "com.dralabex.map.supermap.popular"
                + "/" + AppInfo.getCurrentVersionName() + "(Android; Android"
                + Build.VERSION.RELEASE + ";" + Build.BRAND + "/" + Build.MODEL
                + ";" + LocaleHelper.getLanguageTag() + ") LNG/"
                + LocaleHelper.getLanguageTag() + " MUID/" + AppInfo.AES_ENDOCE_ID;

        // Same string as USER_AGENT with "Android <release>/" put in front.
        UrlConstants.USER_AGENT_CUSTOM_SERVICE = "Android " + Build.VERSION.RELEASE + "/" + "ZZCAndroid/" + "com.dralabex.map.supermap.popular"
                + "/" + AppInfo.getCurrentVersionName() + "(Android; Android"
                + Build.VERSION.RELEASE + ";" + Build.BRAND + "/" + Build.MODEL
                + ";" + LocaleHelper.getLanguageTag() + ") LNG/"
                + LocaleHelper.getLanguageTag() + " MUID/" + AppInfo.AES_ENDOCE_ID;

        AppSp.init();

        // Only on the first launch is the bundled offline database asset copied into the map cache
        // path.
        if (AppSp.isThisAppFirstTimeLaunch()){
            FileUtils.copyAssetFile("standalone_mbgl-offline.db", MapboxUtils.getMapboxCachePath(this));
        }

        DralabexMapBox.initMapBox(this);

        //地图poi分类配置
        PoiCategoryConfig.getInstance(this);

        //账户
        AccountManageUtils.init(this, false);
        UserManager.init(getApplicationContext(), false);

        AccountManageUtils.disableLogin(null);

        //日志
        LogUtils.init(new FileLogTree() {
            @Override
            public String generateLogUniqueName() {
                long tsLong = System.currentTimeMillis();
                return UserManager.getUserID() + tsLong;
            }
        });

        //初始化upload task
        UploadTask.initDefaultConfig(this,
                null, null,
                SensorsDataAPI.DebugMode.DEBUG_OFF,
                false,
                "supermap-popular",
                new SampleHttpPostHooker(){
                    @Override
                    public String getUserAgent() {
                        return super.getUserAgent();
                    }
                });

        UploadTask.init(this, false, new UploadTaskHelper() {

            @Override
            public String getUserId() {
                return UserManager.getUserID();
            }

            @Override
            public double[] getLocations() {
                return new double[2];
            }

            @Override
            public int getMwmIDByLatLng(double lat, double lng) {
                return 0;
            }
        });
    }
}
