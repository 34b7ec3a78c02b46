/*
 * Answers the calls the Flutter layer makes through FlutterViewController: sharing, event upload,
 * login state and cookies, web pages, mini-program launches, status-bar theming, location and POI
 * callbacks. Each action runs against the single activity given at construction, and query methods
 * reply through MethodChannel.Result.success.
 */
package com.dralabex.supermap.demo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.account.login.utils.CookieUtil;
import com.dralabex.map.location.LocationManager;
import com.dralabex.map.share.LaunchMiniProgramUtil;
import com.dralabex.map.share.plugin.SuperMapSharePlugin;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.fragment.DialogWrapperFragment;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.statistics.UploadTask;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.module.common.system.ToastUtil;
import com.dralabex.module.common.utils.ActivityUtils;
import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.DialogFlutterFragment;
import com.dralabex.supermap.framework.FlutterViewController;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SuperMapEventListenerImpl implements FlutterViewController.SuperMapEventListener {
    private static final String TAG = SuperMapEventListenerImpl.class.getSimpleName();

    /**
     * The activity used as context for sharing, login, toasts, fragment transactions and
     * status-bar changes.
     */
    public FragmentActivity mFragmentActivity;

    SuperMapEventListenerImpl(FragmentActivity activity) {
        mFragmentActivity = activity;
    }

    /**
     * A null map is ignored; otherwise the map goes unchanged to the share plugin together with
     * the activity.
     */
    @Override
    public void onShare(Map<String, String> webpageParams) {
        if (webpageParams != null) {
            StringBuilder paramsBuilder = new StringBuilder();
            for (String key : webpageParams.keySet()) {
                paramsBuilder.append(key + "=" + webpageParams.get(key) + ", ");
            }
            SuperMapSharePlugin.share(mFragmentActivity, webpageParams);
        }
    }

    /**
     * Forwards the event name and payload unchanged to UploadTask.upload.
     */
    @Override
    public void eventReport(String eventName, JSONObject jsonObject) {
        UploadTask.upload(eventName, jsonObject);
    }

    /**
     * Replies with the value of UserManager.isLoginZentafen() as the login state.
     */
    @Override
    public void isLogin(MethodChannel.Result uploadResult) {
        uploadResult.success(UserManager.isLoginZentafen());
    }

    /**
     * The source URL is only logged; login starts the same way whatever page asked for it.
     */
    @Override
    public void onLogin(String sourceUrl) {
        LogUtils.d(TAG, "sourceUrl->" + sourceUrl);
        AccountManageUtils.login(mFragmentActivity, false);
    }

    /**
     * Opens the URL in an outside app through ACTION_VIEW when forceOpenInSystemBrowser is set,
     * otherwise in a WebViewBaseFragment opened by the web view helper.
     */
    @Override
    public void openWebView(String url, Map<String, String> extraHeaders, Map<String, Object> sceneJson, boolean forceOpenInSystemBrowser) {
        LogUtils.d(TAG, "url->" + url);
        if (forceOpenInSystemBrowser) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mFragmentActivity.startActivity(intent);
        } else {
            // Without sceneJson, the title stays null and the share list empty. With sceneJson
            // {"title":"A"} and no share key, get returns null, so the fragment receives title A
            // and a null share list.
            String title = null;
            ArrayList<Map<String, String>> shareJson = new ArrayList<>();
            if (null != sceneJson) {
                title = (String) sceneJson.get("title");
                shareJson = (ArrayList<Map<String, String>>) sceneJson.get("share");
            }

            // extraHeaders is cast to HashMap, so callers must pass a HashMap or null.
            WebViewBaseFragment fragment = WebViewBaseFragment.getFlutterWebView(url, (HashMap) extraHeaders, shareJson, title);
            WebViewUtils.getHelper().openFragment(fragment);
        }
    }

    @Override
    public void queryLoginCookies(MethodChannel.Result result) {
        // Replies with whatever CookieUtil.getCookie returns for the activity.
        result.success(CookieUtil.getCookie(mFragmentActivity));
    }

    @Override
    public void queryLoginUserId(MethodChannel.Result result) {
        result.success(UserManager.getUserID());
    }

    @Override
    public void openPageByScheme(String schemeUrl) {
        Log.d(TAG, "schemeUrl->" + schemeUrl);
    }

    @Override
    public void launchMiniProgram(String id, String path, int type) {
        // A non-empty error message from the launcher is shown as a long toast; null or empty
        // means nothing is shown.
        String errorMsg = LaunchMiniProgramUtil.launchMiniProgram(mFragmentActivity, id, path, type);
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showLong(mFragmentActivity, errorMsg);
        }
    }

    @Override
    public void isBindWeChat(MethodChannel.Result result) {
        HashMap<String, Object> map = new HashMap();
        map.put("isBind", true);
        map.put("unionid", "122345678");
        map.put("nickname", "这是一个昵称");
        map.put("headimgurl", "");
        result.success(map);
    }

    @Override
    public void bindWeChat(MethodChannel.Result result) {
    }

    @Override
    public void call(String number) {
    }

    @Override
    public void poiPageDidPop(Map<String, Object> params) {
        // params must hold a Boolean under triggerByUser, since a missing value fails when
        // unboxed. Only pops the user triggered post ClearMarkerEvent, the same event a POI tap
        // posts.
        final boolean triggerByUser = (Boolean) params.get("triggerByUser");
        if (triggerByUser) {
            EventBus.getDefault().post(new ClearMarkerEvent(0,0));
        }
    }

    @Override
    public void getUserAgent(MethodChannel.Result result) {
        // Replies with the user-agent string built in SuperMapApp.onCreate.
        result.success(UrlConstants.USER_AGENT);
    }

    @Override
    public void getLocation(MethodChannel.Result result) {
        LocationManager mLocationManager = LocationManager.Companion.getInstance();
        Location location = mLocationManager.getCurrentLocation();
        // Replies with the current location, or with null when none exists.
        if (location != null) {
            HashMap<String, Object> locMap = new HashMap();
            locMap.put("lat", (double) location.getLatitude());
            locMap.put("lng", (double) location.getLongitude());
            result.success(locMap);
        } else {
            result.success(null);
        }
    }

    @Override
    public void saveImageToGallery(byte[] pngBytes) {
    }

    @Override
    public void setStatusBarDarkTheme(boolean isDark) {
        // A dialog has its own window, so when the showing dialog fragment is a
        // DialogFlutterFragment the theme goes to its dialog's window, and nothing changes if that
        // dialog is null. Any other case themes the activity.
        Dialog dialog = null;
        /**
         * 获取fragment栈里的fragment
         */
        Fragment currentFragment = ActivityUtils.getShowingDialogFragment(mFragmentActivity);
        if (currentFragment instanceof DialogFlutterFragment) {
            dialog = ((DialogFlutterFragment) currentFragment).getDialog();
            if (dialog != null) {
                StatusBarUtil.setStatusBarDarkTheme(dialog.getWindow(), isDark);
            }
        } else {
            StatusBarUtil.setStatusBarDarkTheme(mFragmentActivity, isDark);
        }
    }

    @Override
    public void onNavigateFrom(LatLng latLng) {

    }

    @Override
    public void onNavigateTo(LatLng latLng, int destType, int floor, String cnName) {
        // Only cnName is used: it opens a TestFragment inside a DialogWrapperFragment, shown with
        // an empty tag.
        DialogWrapperFragment.newInstance(TestFragment.newInstance(cnName)).show(mFragmentActivity.getSupportFragmentManager(), "");
    }

    @Override
    public void onOpenNativePoiPopup(LatLng point) {
    }

    @Override
    public void onTopicBarRectChange(RectF rect) {
    }

    @Override
    public void isPoiFavourite(String code, LatLng latLng, MethodChannel.Result result) {
        Map<String, Object> test = new HashMap<>();
        test.put("lat", latLng.getLatitude());
        test.put("lng", latLng.getLongitude());
        test.put("name", code);
        test.put("isFavorite", true);
        result.success(test);
    }

    @Override
    public void onSetFavorite(boolean refreshAllList, LatLng latLng, String cnName, int type, int floor, boolean isFavorite, MethodChannel.Result result) {
        Map<String, Object> setFavoriteResultMap = new HashMap<>();

        setFavoriteResultMap.put("lat", latLng.getLatitude());
        setFavoriteResultMap.put("lng", latLng.getLongitude());
        setFavoriteResultMap.put("name", cnName);
        setFavoriteResultMap.put("finished", true);

        result.success(setFavoriteResultMap);
    }

    @Override
    public void onQueryPoiFromNative(int type, int floor, boolean getCollet, MethodChannel.Result result) {
        result.success(null);
    }

    @Override
    public void openAskCard(Map<String, Object> params) {

    }

    @Override
    public void topicSelected(boolean selected) {
        Log.d(TAG, "selected:" + selected);
    }
}
