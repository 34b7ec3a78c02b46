/*
 * Answers Flutter's requests for one FragmentActivity. It replies through MethodChannel.Result,
 * starts activities, posts EventBus events, or delegates to account, sharing, payment and map
 * helpers. The location-job methods all follow one order: they change the database on IOThread,
 * then hop to the UI thread to configure and start the tracking service. Several handlers do
 * nothing, or reply with fixed data instead of querying anything.
 */
package com.dralabex.supermap.base.listener;

import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.account.login.utils.CookieUtil;
import com.dralabex.map.location.Location;
import com.dralabex.map.location.service.LocationService;
import com.dralabex.map.location.service.db.LocationJobEntity;
import com.dralabex.map.pay.wx.WXPayUtils;
import com.dralabex.map.share.LaunchMiniProgramUtil;
import com.dralabex.map.share.plugin.SuperMapSharePlugin;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.statistics.UploadTask;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.module.common.system.ToastUtil;
import com.dralabex.module.common.thread.UiThread;
import com.dralabex.module.common.utils.ActivityUtils;
import com.dralabex.supermap.base.SuperMapApp;
import com.dralabex.supermap.base.widget.WebViewBaseFragment;
import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.DialogFlutterFragment;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.LocationComponentEnableEvent;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.trackx.TrackxLocationService;
import com.dralabex.supermap.utils.FlutterUtil;
import com.dralabex.supermap.utils.IOThread;
import com.dralabex.supermap.utils.NotificationUtil;
import com.dralabex.supermap.utils.PlatformInfoManager;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SuperMapEventListenerImpl extends FlutterViewController.SuperMapEventListener {
  private static final String TAG = SuperMapEventListenerImpl.class.getSimpleName();
  /**
   * Public and mutable. It serves as the context for intents, the application lookup and the
   * package manager, so it must be set before any handler runs.
   */
  public FragmentActivity mFragmentActivity;

  public SuperMapEventListenerImpl(FragmentActivity fragmentActivity) {
    mFragmentActivity = fragmentActivity;
  }

  @Override
  public void onShare(Map<String, String> data) {
    // A null map is ignored. Otherwise the map goes unchanged to the share plugin.
    if (null != data) {
      StringBuilder sb = new StringBuilder();
      for (String s : data.keySet()) {
        sb.append(s).append("=").append(data.get(s)).append(", ");
      }
      SuperMapSharePlugin.share(mFragmentActivity, data);
    }
  }

  @Override
  public void updateLocationJob(String orderId, int startTime, int endTime) {
    IOThread.post(
        () -> {
          // If the application is not SuperMapApp, the database update is skipped but
          // checkLocation still starts the tracking service.
          Application application = mFragmentActivity.getApplication();
          if (application instanceof SuperMapApp) {
            LocationService.Companion.updateLocationJob(
                ((SuperMapApp) application).getLocationDB(), orderId, startTime, endTime);
          }
          checkLocation(application);
        });
  }

  @Override
  public void eventReport(String event, JSONObject data) {
    // Analytics events are dropped in the test environment.
    if (!FlutterUtil.isTestEnv()) {
      UploadTask.upload(event, data);
    }
  }

  @Override
  public void isLogin(MethodChannel.Result resultCallback) {
    resultCallback.success(UserManager.isLoginZentafen());
  }

  @Override
  public void onLogin(String sourceUrl) {
    LogUtils.d(TAG, "sourceUrl->" + sourceUrl);
    // sourceUrl is only logged and is not passed to the login flow.
    AccountManageUtils.login(mFragmentActivity, null);
  }

  @Override
  public void openWebView(
      String url, Map<String, String> headers, Map<String, Object> data, boolean openWithOpenUrl) {
    LogUtils.d(TAG, "url->" + url);
    // When true, the URL opens in an external ACTION_VIEW handler, and the headers and data are
    // ignored.
    if (openWithOpenUrl) {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      mFragmentActivity.startActivity(intent);
    } else {
      String title = null;
      ArrayList<Map<String, Object>> list = new ArrayList<>();
      if (data != null) {
        // The casts are unchecked, so a wrong value type throws ClassCastException. With null
        // data, title stays null and the share list empty. Data without a "share" key makes the
        // list null.
        title = (String) data.get("title");
        list = (ArrayList<Map<String, Object>>) data.get("share");
      }

      WebViewBaseFragment webViewBaseFragment =
          WebViewBaseFragment.getFlutterWebView(url, (HashMap) headers, (ArrayList) list, title);
      WebViewUtils.getHelper().openFragment(webViewBaseFragment);
    }
  }

  @Override
  public void queryLoginCookies(MethodChannel.Result resultCallback) {
    resultCallback.success(CookieUtil.getCookie(mFragmentActivity));
  }

  @Override
  public void queryLoginUserId(MethodChannel.Result resultCallback) {
    resultCallback.success(UserManager.getUserID());
  }

  @Override
  public void queryLoginUserInfo(MethodChannel.Result resultCallback) {
    resultCallback.success(UserManager.getUserInfo());
  }

  @Override
  public void openPageByScheme(String url) {
    // Only logs. No page is opened.
    Log.d(TAG, "schemeUrl->" + url);
  }

  @Override
  public void launchMiniProgram(String userName, String path, int miniProgramType) {
    String result =
        LaunchMiniProgramUtil.launchMiniProgram(mFragmentActivity, userName, path, miniProgramType);
    // A null or empty result means success and shows nothing. Any other text is shown as a long
    // toast.
    if (!TextUtils.isEmpty(result)) {
      ToastUtil.showLong(mFragmentActivity, result);
    }
  }

  @Override
  public void isBindWeChat(MethodChannel.Result result) {
    // Always replies with a fixed map marked as bound, whatever the account state.
    Map<String, Object> map = new HashMap<>();
    map.put("isBind", true);
    map.put("unionid", "122345678");
    map.put("nickname", "这是一个昵称");
    map.put("headimgurl", "");
    result.success(map);
  }

  @Override
  public void bindWeChat(MethodChannel.Result result) {}

  @Override
  public void call(String phone) {
    try {
      // Opens the dialer with the number filled in rather than placing the call. A failure to
      // start it, such as no dialer being present, is logged and swallowed.
      Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
      mFragmentActivity.startActivity(intent);
    } catch (Exception e) {
      Log.i(TAG, "call Exception " + e);
    }
  }

  @Override
  public void poiPageDidPop(Map<String, Object> data) {
    // 如果是用户触发的Pop，清除地图上的marker
    if ((boolean) data.get("triggerByUser")) {
      EventBus.getDefault().post(new ClearMarkerEvent(0, 0));
    }
  }

  @Override
  public void returnChooseRegion(String regionId, List<Map<String, Object>> regions) {}

  @Override
  public void getUserAgent(MethodChannel.Result result) {
    result.success(UrlConstants.USER_AGENT);
  }

  @Override
  public void getUserLocation(MethodChannel.Result result) {
    Location location = MapController.get().getLocation();
    // With no known location, Flutter receives null. Otherwise it gets a map with lat, lon and
    // accuracy.
    if (location != null) {
      Map<String, Object> map = new HashMap<>();
      map.put("lat", location.getLatitude());
      map.put("lon", location.getLongitude());
      map.put("accuracy", location.getAccuracy());
      result.success(map);
    } else {
      result.success(null);
    }
  }

  @Override
  public void setStatusBarDarkTheme(boolean isDarkTheme) {
    // A showing DialogFlutterFragment covers the activity, so its dialog window is themed instead.
    // If that dialog is null, nothing changes.
    Fragment dialogFragment = ActivityUtils.getShowingDialogFragment(mFragmentActivity);
    if (dialogFragment instanceof DialogFlutterFragment) {
      Dialog dialog = ((DialogFlutterFragment) dialogFragment).getDialog();
      if (dialog != null) {
        StatusBarUtil.setStatusBarDarkTheme(dialog.getWindow(), isDarkTheme);
      }
    } else {
      StatusBarUtil.setStatusBarDarkTheme(mFragmentActivity, isDarkTheme);
    }
  }

  @Override
  public void onNavigateFrom(LatLng latLng) {}

  @Override
  public void onNavigateTo(LatLng latLng, int i, int i1, String s) {}

  @Override
  public void onOpenNativePoiPopup(LatLng latLng) {}

  @Override
  public void addPin(double latitude, double longitude) {
    MapController.map().addPinMarker(latitude, longitude);
  }

  @Override
  public void setZZCTabBarVisibility(boolean hidden) {}

  @Override
  public void updateLocationJobs(List<LocationJobEntity> list) {
    IOThread.post(
        () -> {
          Application application = mFragmentActivity.getApplication();
          if (application instanceof SuperMapApp) {
            LocationService.Companion.updateLocationJobs(
                (((SuperMapApp) application).getLocationDB()), list);
          }
          checkLocation(application);
        });
  }

  @Override
  public void stopLocationJob(String orderId) {
    IOThread.post(
        () -> {
          Application application = mFragmentActivity.getApplication();
          if (application instanceof SuperMapApp) {
            LocationService.Companion.deleteLocationJob(
                (((SuperMapApp) application).getLocationDB()), orderId);
          }
          checkLocation(application);
        });
  }

  @Override
  public void queryLoginPlatformInfo(MethodChannel.Result result) {
    // The result is stored before login starts, so it is already in place for whatever later
    // answers it.
    PlatformInfoManager.INSTANCE.setInfoCallback(result);
    AccountManageUtils.login(mFragmentActivity, null);
  }

  @Override
  public void wxPreEntrust(String arguments, MethodChannel.Result result) {
    WXPayUtils.INSTANCE.init(mFragmentActivity, null);
    // Replies state 0 right away without waiting for the pre-entrust outcome.
    WXPayUtils.INSTANCE.preEntrust(mFragmentActivity, arguments, 12);
    Map<String, Object> map = new HashMap<>();
    map.put("state", 0);
    result.success(map);
  }

  @Override
  public void getPoiFavorites(MethodChannel.Result resultCallback) {
    List<Map<String, Object>> list = new ArrayList<>();
    // Returns three entries with ids 0 to 2 at the same coordinates (23, -123) and poiType 1.
    for (int i = 0; i < 3; i++) {
      Map<String, Object> map = new HashMap<>();
      map.put("id", i);
      map.put("cnName", "景点名字" + i);
      map.put("lat", 23f);
      map.put("lng", -123f);
      map.put("poiType", 1);
      list.add(map);
    }
    resultCallback.success(list);
  }

  @Override
  public void isPoiFavourite(
      String poiType, LatLng latLng, final MethodChannel.Result resultCallback) {
    // Echoes the coordinates, puts poiType under "name", and always reports isFavorite as true.
    Map<String, Object> map = new HashMap<>();
    map.put("lat", latLng.getLatitude());
    map.put("lng", latLng.getLongitude());
    map.put("name", poiType);
    map.put("isFavorite", true);
    // 将结果回调给内核Flutter
    resultCallback.success(map);
  }

  @Override
  public void onSetFavorite(
      boolean isFavorite,
      LatLng latLng,
      String name,
      int from,
      int poiId,
      boolean userTrigger,
      final MethodChannel.Result resultCallback) {
    // Only lat, lng and name are echoed, with finished set to true. isFavorite, from, poiId and
    // userTrigger are not used.
    Map<String, Object> map = new HashMap<>();
    map.put("lat", latLng.getLatitude());
    map.put("lng", latLng.getLongitude());
    map.put("name", name);
    map.put("finished", true);
    // 将结果回调给内核Flutter
    resultCallback.success(map);
  }

  @Override
  public void onQueryPoiFromNative(
      int poiId, int poiType, boolean openPoiPopUp, MethodChannel.Result resultCallback) {
    resultCallback.success(null);
  }

  @Override
  public void openIntent(String action, String uri, String packageName, int flags) {
    // Data and package are set only when non-empty. Flags of -1 leave the intent's default flags.
    Intent intent = new Intent(action);
    if (!TextUtils.isEmpty(uri)) intent.setData(Uri.parse(uri));
    if (!TextUtils.isEmpty(packageName)) intent.setPackage(packageName);
    if (flags != -1) intent.setFlags(flags);
    mFragmentActivity.startActivity(intent);
  }

  @Override
  public void checkAppInstalled(MethodChannel.Result result, String packageName) {
    if (TextUtils.isEmpty(packageName)) {
      result.success(false);
    } else {
      PackageInfo packageInfo = null;
      try {
        // An unknown package throws NameNotFoundException, which leaves packageInfo null, so the
        // reply is false.
        packageInfo = mFragmentActivity.getPackageManager().getPackageInfo(packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      result.success(packageInfo != null);
    }
  }

  @Override
  public void topicSelected(boolean isSelected) {
    Log.d(TAG, "selected:" + isSelected);
  }

  @Override
  public void onTopicBarRectChange(RectF topicBarRect) {}

  @Override
  public void openAskCard(Map<String, Object> fuzzyPoiData) {}

  @Override
  public void saveImageToGallery(byte[] image) {}

  @Override
  public void showNotification(String caller, int iconName, String title, String msg) {
    // 创建点击通知后跳转的目标
    PendingIntent contentIntent =
        PendingIntent.getActivity(
            mFragmentActivity,
            0,
            mFragmentActivity
                .getPackageManager()
                .getLaunchIntentForPackage(mFragmentActivity.getPackageName())
                .setAction("android.intent.action.MAIN")
                .addCategory("android.intent.category.LAUNCHER"),
            PendingIntent.FLAG_ONE_SHOT);
    NotificationUtil.INSTANCE.showNotification(
        mFragmentActivity,
        caller,
        iconName,
        mFragmentActivity.getApplicationInfo().icon,
        title,
        msg,
        contentIntent);
  }

  /**
   * Configures and starts the tracking service on the UI thread after each location-job change in
   * this class.
   */
  private void checkLocation(Application application) {
    UiThread.run(
        () -> {
          TrackxLocationService.Companion.intiConfig(application, null);
          // 开始定位。
          LocationService.Companion.start(application, TrackxLocationService.class.getName());
        });
  }

  @Override
  public void setLocationComponentEnabled(boolean enabled) {
    EventBus.getDefault().post(new LocationComponentEnableEvent(enabled));
  }
}
