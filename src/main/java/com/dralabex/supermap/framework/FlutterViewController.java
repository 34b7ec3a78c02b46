/*
 * Hosts up to three Flutter engines (main map view, page view, home page) inside one
 * FragmentActivity and routes traffic between their Dart code and native listeners. The
 * constructor warms up the engines, attaches each to the activity and registers the same plugin
 * set on all three. The create* methods then wrap an engine in a SuperFlutterView and its state
 * object, seeded with a JSON config from buildJsonObject. Afterwards, lifecycle, permission,
 * activity-result, back-press, login and plugin-intent events are fanned out to whichever views
 * exist. Map click listeners turn taps into plugin intents broadcast to the views.
 */
package com.dralabex.supermap.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.dralabex.map.location.service.db.LocationJobEntity;
import com.dralabex.sdk.MapCommonInterface;
import com.dralabex.sdk.PoiInfo;
import com.dralabex.sdk.util.PoiHelper;
import com.dralabex.supermap.bookmark.bookmark.BookmarkPlugin;
import com.dralabex.supermap.db.DioCacheDataHelper;
import com.dralabex.supermap.hotel_poi.HotelPoiPlugin;
import com.dralabex.supermap.night_spots.NightSpotsPlugin;
import com.dralabex.supermap.utils.ConfigUtil;
import com.dralabex.module.common.system.AppInfo;
import com.elnomex.plugin.BackgroundServiceEventListener;
import com.elnomex.plugin.BackgroundServicePlugin;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterMain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维护 FlutterView 的创建到销毁的整个生命周期过程，并处理主要的交互行为。
 */
public class FlutterViewController implements LifecycleObserver {
    /**
     * Values written under "rootKey" by buildJsonObject, so the Dart side can tell which kind of
     * view it was started in.
     */
    public static final String PAGE = "page";
    public static final String MAIN = "main";
    public static final String HOMEPAGE = "homepage";

    /**
     * Holder for a host hook; within this class it is only stored and returned through the getter
     * and setter.
     */
    public interface Callback {
        void initThirdSDK();
    }

    /**
     * Callback handed to HomePageEventListener.openMap; created() must be implemented, while
     * onAlreadyCreated() defaults to doing nothing.
     */
    public abstract static class MainViewCreateListener {

        public void onAlreadyCreated() {

        }

        public abstract void created();
    }

    public interface HomePageEventListener {
        /**
         * 打开地图页
         *
         * @param mainViewCreateListener
         */
        void openMap(MainViewCreateListener mainViewCreateListener);

        void closeHomePage();
    }

    public interface FirstFrameListener {
        void onFirstFrame();
    }

    private Callback callback;

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Native side of the Dart-to-native calls; methods that take a MethodChannel.Result are
     * expected to answer through it asynchronously. Every method is abstract except
     * setZZCTabBarVisibility and returnChooseRegion, which default to no-ops.
     */
    public abstract static class SuperMapEventListener {
        public abstract void onNavigateTo(LatLng coordinate, int startType, int endType, String source);//启动导航页
        public abstract void onNavigateFrom(LatLng coordinate); //以该点为起始点，启动导航
        public abstract void onShare(Map<String, String> params);//触发分享
        public abstract void setLocationComponentEnabled(boolean enabled);//定位组件显示隐藏
        public abstract void call(String phoneNumber); //调用系统拨号
        public abstract void poiPageDidPop(Map<String, Object> properties);
        public abstract void onTopicBarRectChange(RectF rect);
        public abstract void setStatusBarDarkTheme(boolean darkTheme); //设置状态栏样式 dark
        public abstract void onSetFavorite(boolean isPoi, LatLng coordinate, String name, int type, int source, boolean favourite, MethodChannel.Result result);
        public abstract void saveImageToGallery(byte[] imageBytes);
        public abstract void onLogin(String fromPage);
        public abstract void onOpenNativePoiPopup(LatLng coordinate);
        public abstract void topicSelected(boolean mapViewTopicSelected);
        public abstract void openWebView(String ttTitle, Map<String, String> ttParams, Map<String, Object> ttData,
                boolean isShareSupport);//打开webview
        public abstract void showNotification(String title, int duration/*dismiss*/, String content/*text*/, String mode/*state*/);
        public abstract void onQueryPoiFromNative(int poiType, int poiId, boolean attraction_pop, MethodChannel.Result result);
        public abstract void isPoiFavourite(String source, LatLng coordinate, MethodChannel.Result result);//收藏:判断是否已收藏
        public abstract void openPageByScheme(String pageName);
        public abstract void getPoiFavorites(MethodChannel.Result result);
        public abstract void addPin(double lat, double lng);//添加Pin
        public abstract void updateLocationJobs(List<LocationJobEntity> jobs);//更新智能位置认领数据
        public abstract void updateLocationJob(String jobId, int status, int waitWxPayment);//更新智能位置认领任务状态
        public abstract void launchMiniProgram(String programId, String username, int environmentType);//打开小程序
        public abstract void bindWeChat(MethodChannel.Result result);//绑定微信
        public abstract void stopLocationJob(String poiId); //停止智能位置认领poi
        public abstract void openIntent(String action, String packageName, String className, int requestCode);//打开系统应用
        public abstract void queryLoginUserId(MethodChannel.Result result);//查询登录用户异步接口-userid
        public abstract void isBindWeChat(MethodChannel.Result result);//查询登录用户是否绑定微信
        public abstract void queryLoginUserInfo(MethodChannel.Result result);//查询登录用户异步接口-userinfo
        public abstract void queryLoginPlatformInfo(MethodChannel.Result result);//查询登录用户异步接口-platform
        public abstract void openAskCard(Map<String, Object> params); // 打开个人提问卡
        public abstract void queryLoginCookies(MethodChannel.Result result);//查询登录用户异步接口-获取Cookies
        public abstract void eventReport(String eventName, JSONObject params);//埋点
        public abstract void isLogin(MethodChannel.Result result);//查询登录用户异步接口-是否已登录
        public abstract void checkAppInstalled(MethodChannel.Result result, String package_name);//判断指定应用是否安装
        public abstract void wxPreEntrust(String userName, MethodChannel.Result result);//微信免密支付
        public abstract void getUserLocation(MethodChannel.Result result);//获取当前定位
        public void setZZCTabBarVisibility(boolean visibilityState) {
        }
        public void returnChooseRegion(String regionName, List<Map<String, Object>> arguments) {//地图区域选点返回
        }
        public abstract void getUserAgent(MethodChannel.Result result);//获取UserAgent
    }

    public interface MapViewEventListener {
        void closeMap();

        void onTapPoi(String poiId);
    }

    /**
     * Holds the activity's base context; engines and FlutterMain are always given its application
     * context instead.
     */
    private final Context context;
    private SuperMapEventListener eventListener;
    private MapViewEventListener mapViewEventListener;
    private FragmentActivity activity;
    private HomePageEventListener homePageEventListener;

    /**
     * View states are null until the matching create* method runs, so every fan-out method below
     * checks each one before use.
     */
    private FlutterMainViewState mainState;
    private FlutterPageViewState pageState;
    private FlutterPageViewState homepageState;
    private SuperFlutterView mainFlutterView;

    /**
     * Leaves eventListener and mapViewEventListener null; they must be set with setEventListener
     * before any background-service callback arrives, because those callbacks dereference
     * eventListener() directly.
     */
    public FlutterViewController(FragmentActivity attachedActivity) {
        this.context = attachedActivity.getBaseContext();
        this.activity = attachedActivity;
        // Registering as an observer makes onResume and onDestroy below fire with the activity
        // lifecycle.
        attachedActivity.getLifecycle().addObserver(this);
        initFlutterEngines();
    }

    /**
     * Channel names given to SuperFlutterView.create; the page view and the home page share
     * PAGE_CHANNEL but run on separate engines.
     */
    private static final String MAIN_CHANNEL = "com.dralabex.supermap/framework/main";
    private static final String PAGE_CHANNEL = "com.dralabex.supermap/framework/page";


    public FlutterViewController(FragmentActivity attachedActivity, SuperMapEventListener superMapEventListener, MapViewEventListener mapViewEventListener) {
        this.eventListener = superMapEventListener;
        this.mapViewEventListener = mapViewEventListener;
        this.context = attachedActivity.getBaseContext();
        this.activity = attachedActivity;
        attachedActivity.getLifecycle().addObserver(this);
        initFlutterEngines();
    }

    /**
     * On every resume the background-service channel is rebound to the main engine, then the home
     * page, main and page states are told they are in the foreground, in that order.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (mainFlutterEngine != null) {
            initBackgroundService();
        }

        if (homepageState != null) {
            homepageState.onForeground();
        }

        if (mainState != null) {
            mainState.onForeground();
        }

        if (pageState != null) {
            pageState.onForeground();
        }

    }

    /**
     * Only detaches this observer; the engines stay alive until releaseFlutter is called
     * separately.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        activity.getLifecycle().removeObserver(this);
    }

    /**
     * Releases all three engines, then nulls the fields so that the null checks in onResume and
     * onRequestPermissionsResult skip them afterwards.
     */
    public void releaseFlutter() {
        releaseFlutterEngine(mainFlutterEngine);
        releaseFlutterEngine(pageFlutterEngine);
        releaseFlutterEngine(homePageFlutterEngine);

        mainFlutterEngine = null;
        pageFlutterEngine = null;
        homePageFlutterEngine = null;
    }

    /**
     * Clears the message handlers for the two named plugin channels and the accessibility handler,
     * then detaches platform views before destroying the engine. Any exception is swallowed, so a
     * failure on one engine, including a NullPointerException when the engine is already null,
     * does not stop releaseFlutter from releasing the next one.
     */
    private void releaseFlutterEngine(FlutterEngine engine) {
        try {
            BinaryMessenger binaryMessenger = engine.getDartExecutor().getBinaryMessenger();
            for (String channelName :
                    new String[]{"plugins.lykhonis.com/image_crop", "multi_image_picker"}) {
                binaryMessenger.setMessageHandler(channelName, null);
            }
            engine.getAccessibilityChannel().setAccessibilityMessageHandler(null);
            engine.getPlatformViewsController().detachFromView();
            engine.destroy();
        } catch (Exception e) {
        }
    }

    public void setEventListener(SuperMapEventListener eventListener, MapViewEventListener mapViewEventListener) {
        this.eventListener = eventListener;
        this.mapViewEventListener = mapViewEventListener;
    }

    /**
     * Each call builds a fresh engine, so the three fields below each own a separate Dart isolate.
     */
    private FlutterEngine getFlutterEngine() {
        return new FlutterEngine(context.getApplicationContext());
    }

    private FlutterEngine mainFlutterEngine;
    private FlutterEngine pageFlutterEngine;
    private FlutterEngine homePageFlutterEngine;


    /**
     * ensureInitializationComplete blocks until the Flutter native library and assets are ready,
     * which a FlutterEngine needs before it can be constructed. Each engine is attached to the
     * activity before plugins are added, so plugins see the activity when they register.
     * initBackgroundService has to run last: it looks BackgroundServicePlugin up on the main
     * engine, which only succeeds once registerPlugins has added it.
     */
    private void initFlutterEngines() {
        // Instantiate a FlutterEngine.
        //提前准备引擎
        FlutterMain.startInitialization(context.getApplicationContext());
        FlutterMain.ensureInitializationComplete(context.getApplicationContext(), null);
        mainFlutterEngine = getFlutterEngine();
        pageFlutterEngine = getFlutterEngine();
        homePageFlutterEngine = getFlutterEngine();

        mainFlutterEngine.getActivityControlSurface().attachToActivity(activity, activity.getLifecycle());
        pageFlutterEngine.getActivityControlSurface().attachToActivity(activity, activity.getLifecycle());
        homePageFlutterEngine.getActivityControlSurface().attachToActivity(activity, activity.getLifecycle());

        registerPlugins(mainFlutterEngine);
        registerPlugins(pageFlutterEngine);
        registerPlugins(homePageFlutterEngine);
        initBackgroundService();
    }

    /**
     * The Dart app's plugins of this tree, on each engine that runs it (also the Flutter-only
     * screen's cached engine).
     */
    public static void registerPlugins(FlutterEngine engine) {
        // The same four plugin types are added to each engine, each engine getting its own new
        // instances.
        engine.getPlugins().add(new BackgroundServicePlugin());
        engine.getPlugins().add(new BookmarkPlugin());
        engine.getPlugins().add(new HotelPoiPlugin());
        engine.getPlugins().add(new NightSpotsPlugin());
    }

    /**
     * The main engine carries the background service channel that BookmarkPlugin's helpers send
     * to; the screen in front owns it, so a screen takes it back when it returns to the front.
     */
    private void initBackgroundService() {
        ((BackgroundServicePlugin) mainFlutterEngine.getPlugins().get(BackgroundServicePlugin.class))
                .initBackgroundChannel(mainFlutterEngine.getDartExecutor());
        // The background service asks the same account questions as the views.
        BackgroundServicePlugin.setBackgroundServiceEventListener(new BackgroundServiceEventListener() {
            // Each account query is forwarded unchanged to the current SuperMapEventListener, so
            // the background service gets the same answers as the Flutter views.
            @Override
            public void isLogin(MethodChannel.Result result) {
                eventListener().isLogin(result);
            }

            @Override
            public void queryLoginCookies(MethodChannel.Result result) {
                eventListener().queryLoginCookies(result);
            }

            @Override
            public void queryLoginUserId(MethodChannel.Result result) {
                eventListener().queryLoginUserId(result);
            }

            @Override
            public void getUserAgent(MethodChannel.Result result) {
                eventListener().getUserAgent(result);
            }

            // Answered locally from AppInfo.MUID rather than through the event listener.
            @Override
            public void getMUID(MethodChannel.Result result) {
                result.success(AppInfo.MUID);
            }

            @Override
            public void login() {
                // A login requested by the background service passes null as the fromPage
                // argument.
                eventListener().onLogin(null);
            }
        });
    }

    /**
     * Forwards permission results straight to each engine's activity control surface, so plugins
     * on any of the three engines get the callback whether or not a view was ever created for that
     * engine.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //触发flutter_plugins接收权限回调
        if (mainFlutterEngine != null) {
            mainFlutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (pageFlutterEngine != null) {
            pageFlutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (homePageFlutterEngine != null) {
            homePageFlutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 创建 MainView 与 PageView
     *
     * @param attachedActivity 该 FragmentActivity
     * @param layout           在该容器布局里添加 FlutterView
     * @param screenWidth      传入当前活动所在显示屏的宽度，单位：像素，会在 FlutterView 里传递给 Dart 代码作为初始化数据的一部分
     * @param screenHeight     传入当前活动所在显示屏的高度，单位：像素，会在 FlutterView 里传递给 Dart 代码作为初始化数据的一部分
     */
    public void createDoubleViews(FragmentActivity attachedActivity, final ViewGroup layout, int screenWidth, int screenHeight,
                                  int statusBarHeight, SuperFlutterView.InitCallback initCallback) {
        // Passes null additionalOptions, so only the built-in keys from buildJsonObject reach
        // Dart.
        createDoubleViews(attachedActivity, layout, screenWidth, screenHeight, statusBarHeight, null, initCallback);
    }

    /**
     * 创建 MainView 与 PageView
     *
     * @param attachedActivity  该 FragmentActivity
     * @param layout            在该容器布局里添加 flutterView 与 pageView
     * @param screenWidth       传入当前活动所在显示屏的宽度，单位：像素，会在 FlutterView 里传递给 Dart 代码作为初始化数据的一部分
     * @param screenHeight      传入当前活动所在显示屏的高度，单位：像素，会在 FlutterView 里传递给 Dart 代码作为初始化数据的一部分
     * @param additionalOptions 其他初始化配置参数
     */
    public void createDoubleViews(FragmentActivity attachedActivity, final ViewGroup layout, int screenWidth, int screenHeight,
                                  int statusBarHeight, Map<String, Object> additionalOptions, SuperFlutterView.InitCallback initCallback) {
        // The main view is added to layout; createPageView is called without a layout, so the page
        // view is created but not attached here.
        createMainView(attachedActivity, layout, screenWidth, screenHeight, statusBarHeight, additionalOptions, initCallback);
        createPageView(attachedActivity, screenWidth, screenHeight, statusBarHeight, additionalOptions, initCallback);
    }

    /**
     * 创建 MainView
     *
     * @param attachedActivity 该 FragmentActivity
     * @param layout           在该容器布局里添加 FlutterView
     * @param screenWidth      传入当前活动所在显示屏的宽度，单位：像素，会在 FlutterView 里传递给 Dart 代码作为初始化数据的一部分
     * @param screenHeight     传入当前活动所在显示屏的高度，单位：像素，会在 FlutterView 里传递给 Dart 代码作为初始化数据的一部分
     */
    public void createMainView(FragmentActivity attachedActivity, final ViewGroup layout, int screenWidth, int screenHeight,
                               int statusBarHeight, SuperFlutterView.InitCallback initCallback) {
        // Delegates with null additionalOptions, which ends up at the renderMode overload with
        // surface rendering.
        createMainView(attachedActivity, layout, screenWidth, screenHeight, statusBarHeight, null, initCallback);
    }

    /**
     * 创建 MainView
     *
     * @param attachedActivity  该 FragmentActivity
     * @param layout            在该容器布局里添加 FlutterView
     * @param screenWidth       传入当前活动所在显示屏的宽度，单位：像素，会在 FlutterView 里传递给 Dart 代码作为初始化数据的一部分
     * @param screenHeight      传入当前活动所在显示屏的高度，单位：像素，会在 FlutterView 里传递给 Dart 代码作为初始化数据的一部分
     * @param additionalOptions 其他初始化配置参数
     */
    public void createMainView(FragmentActivity attachedActivity, final ViewGroup layout, int screenWidth, int screenHeight,
                               int statusBarHeight, Map<String, Object> additionalOptions, SuperFlutterView.InitCallback initCallback) {
        // Defaults to surface rendering.
        createMainView(attachedActivity, layout, FlutterView.RenderMode.surface, screenWidth, screenHeight, statusBarHeight, additionalOptions, initCallback);
    }

    /**
     * Dart entry point used by every view created afterwards; setMainDartFunctionName only affects
     * views created after it is called.
     */
    private String mainDartFunctionName = "main";

    public void setMainDartFunctionName(String mainDartFunctionName) {
        this.mainDartFunctionName = mainDartFunctionName;
    }

    /**
     * Builds the config with rootKey "main", wraps mainFlutterEngine in a view on MAIN_CHANNEL,
     * and keeps the view in both mainFlutterView and mainState. The -1, -1 arguments are
     * MATCH_PARENT width and height, so the view fills the container. Calling this again replaces
     * both references with the new view.
     */
    public void createMainView(FragmentActivity attachedActivity, final ViewGroup layout, FlutterView.RenderMode renderMode, int screenWidth, int screenHeight,
                               int statusBarHeight, Map<String, Object> additionalOptions, SuperFlutterView.InitCallback initCallback) {
        JSONObject jsonObject = buildJsonObject(attachedActivity, screenWidth, screenHeight, statusBarHeight, MAIN, additionalOptions);

        mainFlutterView = SuperFlutterView.create(attachedActivity, renderMode, jsonObject.toString(), MAIN_CHANNEL, mainFlutterEngine, mainDartFunctionName);
        mainFlutterView.setInitCallback(initCallback);
        mainState = new FlutterMainViewState(mainFlutterView, this);
        layout.addView(mainFlutterView, -1, -1);
    }

    public void createPageView(FragmentActivity attachedActivity, int screenWidth, int screenHeight, int statusBarHeight) {
        // Passes no layout, no options and no init callback, so the page view is created detached
        // and nobody is notified when it initializes.
        createPageView(attachedActivity, screenWidth, screenHeight, statusBarHeight, null, null);
    }

    public void createPageView(FragmentActivity attachedActivity, int screenWidth, int screenHeight, int statusBarHeight, Map<String, Object> additionalOptions
            , SuperFlutterView.InitCallback initCallback) {
        createPageView(attachedActivity, FlutterView.RenderMode.surface, screenWidth, screenHeight, statusBarHeight, additionalOptions, initCallback);
    }

    public void createPageView(FragmentActivity attachedActivity, FlutterView.RenderMode renderMode, int screenWidth, int screenHeight, int statusBarHeight, Map<String, Object> additionalOptions
            , SuperFlutterView.InitCallback initCallback) {
        createPageView(attachedActivity, null, renderMode, screenWidth, screenHeight, statusBarHeight, additionalOptions, initCallback);
    }

    // layout 为空时不添加到容器中
    public void createPageView(FragmentActivity attachedActivity, final ViewGroup layout, FlutterView.RenderMode renderMode, int screenWidth, int screenHeight, int statusBarHeight, Map<String, Object> additionalOptions
            , SuperFlutterView.InitCallback initCallback) {
        // Uses the page engine and PAGE_CHANNEL with rootKey "page". The last constructor argument
        // of FlutterPageViewState is true exactly when no layout was given. Immersion is enabled
        // only for a positive status bar height; for example, 0 turns it off.
        JSONObject jsonObject = buildJsonObject(attachedActivity, screenWidth, screenHeight, statusBarHeight, PAGE, additionalOptions);

        SuperFlutterView pageFlutterView = SuperFlutterView.create(attachedActivity, renderMode, jsonObject.toString(), PAGE_CHANNEL, pageFlutterEngine, mainDartFunctionName);
        pageFlutterView.setInitCallback(initCallback);
        pageState = new FlutterPageViewState(attachedActivity, pageFlutterView, this, layout == null);
        pageState.setImmersion(statusBarHeight > 0);

        if (layout != null) {
            layout.addView(pageFlutterView, -1, -1);
        }
    }

    /**
     * Writes the margin directly into the states that already exist; a state created later does
     * not receive this value.
     */
    public void setTopicBarBottomMargin(double topicBarBottomMargin) {
        if (mainState != null) {
            mainState.mTopicBarBottomMargin = topicBarBottomMargin;
        }
        if (pageState != null) {
            pageState.mTopicBarBottomMargin = topicBarBottomMargin;
        }
    }

    public void createHomepageView(FragmentActivity attachedActivity, final ViewGroup layout, int screenWidth, int screenHeight,
                                   int statusBarHeight, HomePageEventListener homePageEventListener,
                                   FirstFrameListener listener, Map<String, Object> additionalOptions, SuperFlutterView.InitCallback initCallback) {
        createHomepageView(attachedActivity, layout, FlutterView.RenderMode.surface, screenWidth,
                screenHeight, statusBarHeight, homePageEventListener, listener, additionalOptions, initCallback);
    }

    /**
     * Keeps the listener for homePageEventListener() and initializes the cache database before the
     * view is created. The first-frame listener is attached only when one is given, and only the
     * "displayed" event is forwarded. The home page state gets a null activity and a false flag,
     * unlike the page view.
     */
    public void createHomepageView(FragmentActivity attachedActivity, final ViewGroup layout,
                                   FlutterView.RenderMode renderMode, int screenWidth, int screenHeight,
                                   int statusBarHeight, HomePageEventListener homePageEventListener,
                                   FirstFrameListener listener, Map<String, Object> additionalOptions, SuperFlutterView.InitCallback initCallback) {
        JSONObject jsonObject = buildJsonObject(attachedActivity, screenWidth, screenHeight, statusBarHeight, HOMEPAGE, additionalOptions);
        this.homePageEventListener = homePageEventListener;
        // The home page's Dart side caches its requests in this database; HomePageHelper reads it.
        DioCacheDataHelper.getIns().initDb(attachedActivity.getApplicationContext());

        SuperFlutterView flutterView = SuperFlutterView.create(attachedActivity, renderMode, jsonObject.toString(), PAGE_CHANNEL, homePageFlutterEngine, mainDartFunctionName);
        flutterView.setInitCallback(initCallback);

        if (listener != null) {
            flutterView.addOnFirstFrameRenderedListener(new FlutterUiDisplayListener() {
                @Override
                public void onFlutterUiDisplayed() {
                    listener.onFirstFrame();
                }

                @Override
                public void onFlutterUiNoLongerDisplayed() {
                }
            });
        }

        homepageState = new FlutterPageViewState(null, flutterView, this, false);
        layout.addView(flutterView, -1, -1);
    }

    /**
     * Sizes in physical pixels are converted to logical pixels through
     * SuperFlutterView.toLogicPixel before they go into the JSON. The entries from
     * additionalOptions are written last, so a caller can override any built-in key; for example,
     * {"rootKey":"x"} replaces the page name. If a put throws JSONException, the trace is printed
     * and the partly filled object is still returned.
     */
    public static JSONObject buildJsonObject(Context context, int screenWidth, int screenHeight,
                                             int statusBarHeight, String pageName, Map<String, Object> additionalOptions) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("screenWidth", SuperFlutterView.toLogicPixel(context, screenWidth));
            jsonObject.put("screenHeight", SuperFlutterView.toLogicPixel(context, screenHeight));
            jsonObject.put("statusBarHeight", SuperFlutterView.toLogicPixel(context, statusBarHeight));
            jsonObject.put("isTestMode", MapController.get().isTestEnv()); // 是否是测试环境
            jsonObject.put("version", "1.0-1");
            // Stored as versionName-versionCode; for example, name 2.3 and code 45 give "2.3-45".
            jsonObject.put("version", ConfigUtil.getVersionName() + "-" + ConfigUtil.getVersionCode());// 用户当前持有客户端版本
            jsonObject.put("rootKey", pageName); // 用于标识页面类型
            if (additionalOptions != null) {
                for (String key : additionalOptions.keySet()) {
                    jsonObject.put(key, additionalOptions.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * No-op when the page view was never created.
     */
    public void topViewPopAll() {
        if (pageState != null) {
            // 清空所有页面
            pageState.popAll();
        }
    }

    public void unSelectTopic() {
        if (mainState != null) {
            mainState.unSelectTopic();
        }
    }

    /**
     * Requires createMainView to have run, since mainState is dereferenced without a check.
     * INVISIBLE keeps the view's place in the layout, unlike GONE.
     */
    public void setMainFlutterViewVisible(boolean visible) {
        mainState.fv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Both mainState and pageState must exist before hide() or show() is called; the helpers below
     * only guard against a null view.
     */
    public void hide() {
        hide(mainState.fv);
        hide(pageState.fv);
    }

    public void show() {
        show(mainState.fv);
        show(pageState.fv);
    }

    /**
     * Changes visibility only when it actually differs, so repeated calls do not trigger extra
     * view updates.
     */
    private void show(View show) {
        if (show != null && (show.getVisibility() != View.VISIBLE)) {
            show.setVisibility(View.VISIBLE);
        }
    }

    private void hide(View hide) {
        if (hide != null && (hide.getVisibility() == View.VISIBLE)) {
            hide.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Offers the back press to the visible page view first and falls back to the visible main view
     * only if the page view did not consume it. Hidden views are skipped. The method returns false
     * when neither view handled the press, leaving the host to handle it.
     */
    public boolean onMapViewBackPressed() {
        if (pageState != null && pageState.fv.getVisibility() == View.VISIBLE) {
            boolean result = pageState.fv.onBackPressed();
            if (result) return true;
        }

        if (mainState != null && mainState.fv.getVisibility() == View.VISIBLE) {
            boolean result = mainState.fv.onBackPressed();
            if (result) return true;
        }

        return false;
    }

    /**
     * Returns false when there is no home page view, which lets the caller fall through to its own
     * handling.
     */
    public boolean onHomepageBackPressed() {
        return homepageState != null && homepageState.fv.onBackPressed();
    }

    public boolean onPageBackPressed() {
        return pageState != null && pageState.fv.onBackPressed();
    }

    /**
     * The page state is notified before the main state.
     */
    public void onLoginStateChange(boolean login) {
        if (pageState != null) {
            pageState.onLoginStateChange(login);
        }

        if (mainState != null) {
            mainState.onLoginStateChange(login);
        }
    }

    /**
     * Reads mainState when the click happens, not when the listener is created, so the listener
     * can be registered before the main view exists; it then reports the click as not consumed.
     */
    public MapboxMap.OnMapClickListener onMapClickListenerForTopicData = point -> {
        FlutterMainViewState mainViewState = mainState;
        return mainViewState != null && mainViewState.onMapClick(point);
    };

    /**
     * Looks up rendered Point features at the tapped screen position in the three listed layers,
     * and the first feature with a matching category_type decides. A city icon or a
     * recommended-city amenity flies to zoom 10. A country icon zooms in by 4 from the current
     * zoom; for example, zoom 3 becomes 7. Returning true consumes the click, so Mapbox does not
     * pass it to listeners registered after this one.
     */
    public MapboxMap.OnMapClickListener onMapClickListenerForTTIcon = point -> {
        MapCommonInterface map = MapController.map();
        PointF screenPosition = map.getMapCtrl().getProjection().toScreenLocation(point);
        String[] keys = new String[]{"poi-tt_icon-city", "poi-tt_icon-country", "poi-recomcity"};
        List<Feature> features = map.getMapCtrl().queryRenderedFeatures(screenPosition, Expression.eq(Expression.geometryType(), "Point"), keys);
        boolean hasRoadPin = false;
        for (Feature feature : features) {
            String category_type = feature.getStringProperty("category_type");
            if (!TextUtils.isEmpty(category_type)) {
                boolean tt_icon_city = TextUtils.equals(category_type, "tt_icon-city");
                boolean tt_icon_country = TextUtils.equals(category_type, "tt_icon-country");
                boolean tt_amenity_recomcity = category_type.startsWith("tt_amenity-recomcity");
                if (tt_icon_city) {
                    map.flyTo(point.getLatitude(), point.getLongitude(), 10);
                    hasRoadPin = true;
                    break;
                } else if (tt_icon_country) {
                    map.flyTo(point.getLatitude(), point.getLongitude(), map.getZoom() + 4);
                    hasRoadPin = true;
                    break;
                } else if (tt_amenity_recomcity) {
                    map.flyTo(point.getLatitude(), point.getLongitude(), 10);
                    hasRoadPin = true;
                    break;
                }
            }
        }
        return hasRoadPin;
    };

    /* 这里只负责 POI 转换 */
    public MapboxMap.OnMapClickListener onMapClickListenerForIntentPOI = point -> {
        boolean hasRoadPin = false;
        MapCommonInterface map = MapController.map();
        List<Feature> layers = map.getFeaturesAtPosition(point);
        Context context = mainState.fv.getContext();
        PoiInfo poi = PoiHelper.getPoi(context, layers, point.getLatitude(), point.getLongitude());
        if (poi != null) {
            int poiType = PoiHelper.getPoiType(poi);
            String poiNativeKey = null;
            switch (poiType) {
                case 3:
                    poiNativeKey = "/poi/hotel";
                    break;
                case 1:
                    poiNativeKey = "/poi/attractions";
                    break;
            }
            if (!TextUtils.isEmpty(poiNativeKey)) {
                double lat = poi.getLat();
                double lng = poi.getLng();

                Map<String, Object> arguments = new HashMap<>();
                arguments.put("cn_name", poi.getCnName());
                arguments.put("en_name", poi.getEnName());
                arguments.put("poiId", poi.getPoiId());
                arguments.put("lat", lat);
                arguments.put("lng", lng);
                arguments.put("source", "");
                PluginIntent intent = new PluginIntent(PluginIntent.superMapUri(poiNativeKey), null, arguments, null);
                sendPluginIntent(intent);

                map.addPinMarker(lat, lng);
                hasRoadPin = true;
            }
        }
        return hasRoadPin;
    };

    /* 这里只负责栅格区域判断和类型获取 */
    public MapboxMap.OnMapClickListener onMapClickListenerForRasterPOI = point -> {
        boolean hasRoadPin = false;
        String source = "";
        double lat = point.getLatitude();
        double lng = point.getLongitude();
        if (MapController.get().isInsideMainland(point)) {
            double zoom = MapController.map().getCameraPosition().zoom;
            boolean gLevelOne = zoom > 3;
            boolean gSatelliteStyleEnabled = MapController.get().isSatelliteStyleEnabled();
            boolean gLevelTwo = gLevelOne && gSatelliteStyleEnabled;
            if (gLevelTwo) {
                source = "google";
            } else {
                boolean aLevelOne = zoom > 9;
                boolean aMapStyleEnabled = MapController.get().isAMapStyleEnabled();
                boolean aLevelTwo = aLevelOne && aMapStyleEnabled;
                if (aLevelTwo) {
                    source = "amap";
                }
            }
            if (!TextUtils.isEmpty(source)) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("type", "raster");
                arguments.put("lat", lat);
                arguments.put("lng", lng);
                arguments.put("zoom", zoom);
                arguments.put("source", source);
                PluginIntent intent = new PluginIntent(PluginIntent.superMapUri("poi/default"), null, arguments, null);
                sendPluginIntent(intent);
                hasRoadPin = true;
            }
        }
        return hasRoadPin;
    };

    /**
     * Mapbox calls click listeners in the order they were added and stops at the first that
     * returns true. That makes the order topic data, TT icons, intent POIs, raster POIs the
     * priority order. The final listener never consumes a click.
     */
    public void registerOnMapClickForStandalone() {
        MapController.map().addOnMapClickListener(onMapClickListenerForTopicData);
        MapController.map().addOnMapClickListener(onMapClickListenerForTTIcon);
        MapController.map().addOnMapClickListener(onMapClickListenerForIntentPOI);
        MapController.map().addOnMapClickListener(onMapClickListenerForRasterPOI);
        MapController.map().addOnMapClickListener(point -> {
            return false;
        });
    }

    public FlutterPageViewState homepageViewState() {
        return homepageState;
    }

    public FlutterMainViewState mainViewState() {
        return mainState;
    }

    public FlutterPageViewState pageViewState() {
        return pageState;
    }

    public SuperMapEventListener eventListener() {
        return eventListener;
    }

    public MapViewEventListener mapEventListener() {
        return mapViewEventListener;
    }

    public HomePageEventListener homePageEventListener() {
        return homePageEventListener;
    }

    public void hideMapView() {
        onMapViewVisibleChange(false);
    }

    public void showMapView() {
        onMapViewVisibleChange(true);
    }

    /**
     * While the map is hidden the main view is told to stop handling method calls. The visibility
     * change is still broadcast to every existing view.
     */
    public void onMapViewVisibleChange(boolean isMapShow) {
        if (mainFlutterView != null) {
            mainFlutterView.setStopMethodHandle(!isMapShow);
        }
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("visible", isMapShow);
        PluginIntent intent = new PluginIntent(PluginIntent.frameworkUri("onMapViewVisibleChange"), null, arguments, null);
        sendPluginIntent(intent);
    }

    public void onAmapLogoVisibleChanged(boolean isShow) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("visible", isShow);
        PluginIntent intent = new PluginIntent(PluginIntent.frameworkUri("map_onVisibleAmapLogoChange"), null, arguments, null);
        sendPluginIntent(intent);
    }

    /**
     * Sends with newPage false.
     */
    public void sendPluginIntent(PluginIntent intent) {
        sendPluginIntent(intent, false);
    }

    /**
     * Wraps the intent as {"data": intent.toMap(), "newPage": needLaunch} before broadcasting it.
     */
    public void sendPluginIntent(PluginIntent intent, boolean needLaunch) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("data", intent.toMap());
        arguments.put("newPage", needLaunch);
        dispatchPluginIntent(arguments);
    }

    /**
     * Every existing view receives the same "handlePluginIntent" call, in the order main, page,
     * home page, and each Dart side decides whether the intent concerns it. Views not yet created
     * are skipped.
     */
    public void dispatchPluginIntent(Object arguments) {
        if (mainState != null) {
            mainState.fv.channel.invokeMethod("handlePluginIntent", arguments);
        }
        if (pageState != null) {
            pageState.fv.channel.invokeMethod("handlePluginIntent", arguments);
        }
        if (homepageState != null) {
            homepageState.fv.channel.invokeMethod("handlePluginIntent", arguments);
        }
    }

    /**
     * Reaches each engine through its view, so only engines that have a created view get activity
     * results; onRequestPermissionsResult instead uses the engine fields. The home page gets the
     * result first, then main, then page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityControlSurface mainPlugins = mainState != null ? mainState.fv.getFlutterEngine().getActivityControlSurface() : null;
        ActivityControlSurface pagePlugins = pageState != null ? pageState.fv.getFlutterEngine().getActivityControlSurface() : null;
        ActivityControlSurface homePlugins = homepageState != null ? homepageState.fv.getFlutterEngine().getActivityControlSurface() : null;
        if (homePlugins != null) {
            homePlugins.onActivityResult(requestCode, resultCode, data);
        }
        if (mainPlugins != null) {
            mainPlugins.onActivityResult(requestCode, resultCode, data);
        }
        if (pagePlugins != null) {
            pagePlugins.onActivityResult(requestCode, resultCode, data);
        }
    }
}
