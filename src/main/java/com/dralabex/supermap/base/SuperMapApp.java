/*
 * Runs once at process start and sets up, in order, the loaded config, Flutter, network
 * monitoring, the common library, two User-Agent strings, preferences, Mapbox, POI categories, the
 * account module, logging, the location database and analytics upload. Later steps read values set
 * by earlier ones, so the account module gets the User-Agent built just before it. The location
 * database is held here and handed out through a getter to code that stores location jobs. The
 * static initThirdSdk is separate: it turns on crash reporting and sharing only when some other
 * code calls it.
 */
package com.dralabex.supermap.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.map.location.service.LocationService;
import com.dralabex.map.location.service.db.LocationDB;
import com.dralabex.map.log.BaseLogger;
import com.dralabex.map.log.LogUtil;
import com.dralabex.map.share.ShareUtils;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.LibCommonCtx;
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
import com.dralabex.sdk.PoiCategoryConfig;
import com.dralabex.supermap.framework.MapboxInitializer;
import com.dralabex.supermap.utils.ConfigUtil;
import com.dralabex.supermap.utils.FlutterUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

public class SuperMapApp extends Application {
  /**
   * Stays null until onCreate reaches the LocationService call, so callers must not read it before
   * the application has finished creating.
   */
  private LocationDB locationDB;

  public LocationDB getLocationDB() {
    return locationDB;
  }

  private int versionCode;
  private String flavor;

  /**
   * Re-enables the crash reporter that onCreate switched off, but initializes crash reporting only
   * outside the test environment. Umeng logging is enabled only in the test environment.
   */
  public static void initThirdSdk(Context ctx) {
    Bugly.enable = true;
    if (!FlutterUtil.isTestEnv()) {
      CrashReport.initCrashReport(ctx.getApplicationContext());
    }
    final Boolean isDebug = FlutterUtil.isTestEnv();
    // umeng
    UMConfigure.setLogEnabled(isDebug);

    ShareUtils.init((Application) ctx.getApplicationContext(), ctx.getCacheDir().getPath());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Crash reporting stays disabled from here until initThirdSdk sets the flag back to true.
    Bugly.enable = false;
    // 手动初始化配置文件
    ConfigUtil.loadConfig(this);
    // 包名版本号
    versionCode = ConfigUtil.getVersionCode();
    //majiaType
    flavor = ConfigUtil.getFlavor();

    // 初始化flutter
    FlutterUtil.init(getApplicationContext());

    NetworkMonitor.getInstance().register(this);

    // 3. 初始化通用库
    LibCommonCtx.initDralabexMapCtx(
        this,
        new LibCommonCtx.DralabexMapSDKAppInfo() {
          // Returns the field's current value on each call instead of a copy taken at
          // registration.
          @Override
          public int getVersionCode() {
            return versionCode;
          }

          @Override
          public String getMajiaType() {
            return flavor;
          }
        });

    // 设置User-Agent字段，标识app的具体版本号
    UrlConstants.USER_AGENT =
        "ZZCAndroid/com.dralabex.map.supermap."
            + flavor
            + "/"
            + AppInfo.getCurrentVersionName()
            + "(Android; "
            + "Android"
            + Build.VERSION.RELEASE
            + ";"
            + Build.BRAND
            + "/"
            + Build.MODEL
            + ";"
            + LocaleHelper.getLanguageTag()
            + ") "
            + "LNG/"
            + LocaleHelper.getLanguageTag()
            + " MUID/"
            + AppInfo.AES_ENDOCE_ID;

    // 服务中心websocket请求用UA
    UrlConstants.USER_AGENT_CUSTOM_SERVICE =
        "Android "
            + Build.VERSION.RELEASE
            + "/"
            + "ZZCAndroid/com.dralabex.map.supermap."
            + flavor
            + "/"
            + AppInfo.getCurrentVersionName()
            + "(Android; "
            + "Android"
            + Build.VERSION.RELEASE
            + ";"
            + Build.BRAND
            + "/"
            + Build.MODEL
            + ";"
            + LocaleHelper.getLanguageTag()
            + ") "
            + "LNG/"
            + LocaleHelper.getLanguageTag()
            + " MUID/"
            + AppInfo.AES_ENDOCE_ID;

    AppSp.init();
    // 5.初始化Mapbox
    MapboxInitializer.init(this, null);
    // 6.POI分类配置
    PoiCategoryConfig.getInstance(this);

    // Needs UrlConstants.USER_AGENT already assigned above. The value passed is the one current at
    // this call.
    AccountManageUtils.init(
        this,
        false,
        UrlConstants.USER_AGENT,
        4,
        AppInfo.AES_ENDOCE_ID,
        new AccountManageUtils.Callback() {
          @Override
          public void openUrl(Activity currentActivity, String url, String title) {
            // The activity argument is not used. The URL and title travel in a Bundle to the
            // shared WebView helper.
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", title);
            WebViewUtils.getHelper().openWebView(bundle);
          }
        });

    LogUtils.init(
        new FileLogTree() {
          @Override
          public String generateLogUniqueName() {
            // Joins the user ID and current milliseconds with no separator. User "u7" at 1000 ms
            // gives "u71000". A null ID gives a name starting with "null".
            long timeMillis = System.currentTimeMillis();
            return UserManager.getUserID() + timeMillis;
          }
        });
    LogUtil.INSTANCE.init(
        new BaseLogger() {
          @Override
          public void i(String message) {
            // Both levels are forwarded to the common file logger under the fixed tag
            // "TrackLocation".
            LogUtils.i("TrackLocation", message);
          }

          @Override
          public void e(String message) {
            LogUtils.e("TrackLocation", message);
          }
        });
    locationDB = LocationService.Companion.initLocationDB(this);
    // Analytics are set up with debug mode off and the project name "supermap-" plus the flavor.
    // The post hooker adds nothing and returns its parent's User-Agent.
    UploadTask.initDefaultConfig(
        this,
        null,
        null,
        SensorsDataAPI.DebugMode.DEBUG_OFF,
        false,
        "supermap-" + flavor,
        new SampleHttpPostHooker() {
          @Override
          public String getUserAgent() {
            return super.getUserAgent();
          }
        });
    UploadTask.init(
        this,
        FlutterUtil.isTestEnv(),
        new UploadTaskHelper() {

          @Override
          public String getUserId() {
            return UserManager.getUserID();
          }

          @Override
          public double[] getLocations() {
            // Always reports the coordinate pair [0.0, 0.0], because a new double array is
            // zero-filled.
            double[] existPpass = new double[2];
            return existPpass;
          }

          @Override
          public int getMwmIDByLatLng(double latitude, double longitude) {
            // Reports 0 for any coordinates.
            return 0;
          }
        });
  }
}
