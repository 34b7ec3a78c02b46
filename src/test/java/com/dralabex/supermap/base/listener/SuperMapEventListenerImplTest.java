package com.dralabex.supermap.base.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dralabex.account.login.LoginTestSupport;
import com.dralabex.account.login.activities.StartLoginActivity;
import com.dralabex.account.login.utils.CookieUtil;
import com.dralabex.map.location.Location;
import com.dralabex.map.location.service.db.LocationDB;
import com.dralabex.map.location.service.db.LocationJobEntity;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.utils.LanguageChecker;
import com.dralabex.supermap.R;
import com.dralabex.supermap.base.SuperMapApp;
import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.CloseMapEvent;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.LocationComponentEnableEvent;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.trackx.TrackxLocationService;
import com.dralabex.supermap.zzc.ScreensTest;
import com.dralabex.supermap.zzc.ZZCFlutterPageHomeActivity;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.dralabex.module.common.system.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import stubserver.AccountApi;
import stubserver.StubServer;

/**
 * The framework channels answered by the app's listeners, joined as BaseActivity joins them; the test
 * plays Dart through the Flutter stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuperMapApp.class)
public class SuperMapEventListenerImplTest {
    /**
     * These are the channel names of the main and page views, which main() and page() send on.
     */
    private static final String MAIN = "com.dralabex.supermap/framework/main";
    private static final String PAGE = "com.dralabex.supermap/framework/page";

    private AppCompatActivity activity;
    private FlutterViewController controller;
    private final List<Object> events = new ArrayList<>();

    /**
     * EventBus finds these methods by their annotation once register is called, and each one only
     * records its event.
     */
    @Subscribe
    public void on(CloseMapEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(ClearMarkerEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(LocationComponentEnableEvent e) {
        events.add(e);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        // The parent of getFilesDir is the app's data directory; MapController is set up before
        // the controller and its listeners are built.
        MapController.get().init(activity, activity.getFilesDir().getParent(), true);
        controller = new FlutterViewController(activity, new SuperMapEventListenerImpl(activity), new MapViewEventListenerImpl());
        // Both views are sized 1080 by 1920, but only the main view is given the layout, and
        // openMap later reaches that parent through it.
        controller.createMainView(activity, layout, 1080, 1920, 0, null);
        controller.createPageView(activity, 1080, 1920, 0);
        // Runs the work posted during view creation before any test call is made.
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.releaseFlutter();
    }

    private DartExecutor.Reply main(String method, Object args) {
        // Sends the call as if Dart had made it, then idles the looper so work posted to the main
        // thread finishes before the Reply is read.
        DartExecutor.Reply reply = controller.mainViewState().fv.getFlutterEngine().getDartExecutor().callFromDart(MAIN, method, args);
        ShadowLooper.idleMainLooper();
        return reply;
    }

    private DartExecutor.Reply page(String method, Object args) {
        DartExecutor.Reply reply = controller.pageViewState().fv.getFlutterEngine().getDartExecutor().callFromDart(PAGE, method, args);
        ShadowLooper.idleMainLooper();
        return reply;
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException, and a
     * key that is not a String throws ClassCastException.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private Intent nextStarted() {
        // Pops the next recorded activity start of the test activity, so each call moves on by
        // one.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for work the listeners hand to their background thread. */
    private static <T> T await(Callable<T> read, T wanted) throws Exception {
        // Polls up to 200 times, about four seconds. Each round idles the main looper, runs read
        // on a new single-thread executor and blocks for its value, and returns early on a match;
        // otherwise the last value goes back and the caller's assert fails.
        T value = null;
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            value = Executors.newSingleThreadExecutor().submit(read).get();
            if (wanted.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        return value;
    }

    @Test
    public void loginCallsAnswerTheAccountState() {
        // Without a login, the status is false and the user ids are empty strings on both
        // channels.
        assertEquals(false, main("queryLoginStatus", null).value);
        assertEquals("", main("queryLoginUserId", null).value);
        assertEquals("", ((Map<?, ?>) page("queryUserInfo", null).value).get("userId"));
        // queryLoginCookies includes the cookie just synced for the account URL.
        CookieUtil.synCookies(CookieUtil.COOKIE_ZZC_URL, "ticket=t1");
        assertTrue(((String) main("queryLoginCookies", null).value).contains("ticket=t1"));

        // login answers success at once and starts the login screen rather than waiting for it to
        // finish.
        DartExecutor.Reply login = page("login", map("sourceUrl", "flutter://poi"));
        assertEquals("success", login.kind);
        assertEquals(StartLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the background service asks the same questions on its own channel
        DartExecutor background = controller.mainViewState().fv.getFlutterEngine().getDartExecutor();
        assertEquals(false, background.callFromDart("background_service_plugin", "isLogin", null).value);
        // getMUID returns the same AppInfo.MUID the app itself uses.
        assertEquals(AppInfo.MUID, background.callFromDart("background_service_plugin", "getMUID", null).value);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void weChatLoginOnThePageHomeAnswersPlatformAndUserInfo() {
        StubServer.start();
        AccountApi.reset();
        LanguageChecker.init();
        // The stub user has the same openid as the profile below, so the social login ends up as
        // this user with this mobile number.
        AccountApi.User user = AccountApi.addUser("86-13500135000", null, null);
        user.wechatOpenId = "openid-dee";
        user.nickname = "Dee";
        Map<String, String> profile = new HashMap<>();
        profile.put("accessToken", "access");
        profile.put("openid", "openid-dee");
        profile.put("name", "Dee");
        // Sets the profile the share library hands back when platform info for WEIXIN is
        // requested.
        UMShareAPI.answerPlatformInfo(SHARE_MEDIA.WEIXIN, profile);

        ZZCFlutterPageHomeActivity home = ScreensTest.open(ZZCFlutterPageHomeActivity.class, "https://maps.example/c/p/10000002/t/1");
        DartExecutor dart = ScreensTest.engine(home.findViewById(R.id.home_flutter_view)).getDartExecutor();
        // This reply stays pending while the login screen, built from the started intent, is
        // opened and its button tapped.
        DartExecutor.Reply platform = dart.callFromDart(PAGE, "queryLoginPlatformInfo", null);
        ShadowLooper.idleMainLooper();
        StartLoginActivity login = Robolectric.buildActivity(StartLoginActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(login.findViewById(com.dralabex.account.R.id.ll_wechat).performClick());

        // LoginTestSupport.await polls first until the platform reply is answered, then until user
        // info shows the new name.
        LoginTestSupport.await("platform info", platform::isAnswered);
        assertEquals("success", platform.kind);
        LoginTestSupport.await("user info", () -> "Dee".equals(((Map<?, ?>) dart.callFromDart(PAGE, "queryUserInfo", null).value).get("name")));
        assertEquals("86-13500135000", ((Map<?, ?>) dart.callFromDart(PAGE, "queryUserInfo", null).value).get("mobile"));
    }

    @Test
    public void favouriteCallsAnswerForThePoi() {
        // The reply echoes the fields of the request and adds isFavorite, which is true here.
        Map<?, ?> status = (Map<?, ?>) main("queryPoiFavoriteStatusFromNative", map("lat", 31.2, "lng", 121.5, "name", "Bund")).value;
        assertEquals(map("lat", 31.2, "lng", 121.5, "name", "Bund", "isFavorite", true), status);
        Map<?, ?> set = (Map<?, ?>) main("setFavorite", map("lat", 31.2, "lng", 121.5, "name", "Bund",
                "isFavorite", true, "showAlert", false, "poiId", 7, "poiType", 1)).value;
        assertEquals(true, set.get("finished"));
        assertEquals(3, ((List<?>) main("getPoiFavorites", null).value).size());
    }

    @Test
    public void locationJobsAreStoredAndStartTheTrackingService() throws Exception {
        LocationDB db = ((SuperMapApp) activity.getApplication()).getLocationDB();
        // The job is stored off the test thread, so the DAO is polled until the stored list
        // matches.
        main("updateLocationJob", map("id", "job-1", "startTime", 100, "endTime", 200));
        assertEquals(Arrays.asList(new LocationJobEntity("job-1", 100, 200)), await(() -> db.locationJobDao().list(),
                Arrays.asList(new LocationJobEntity("job-1", 100, 200))));
        Intent service = null;
        // The tracking service start follows the store; it is checked up to 100 times, 20 ms
        // apart.
        for (int i = 0; i < 100 && service == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            service = Shadows.shadowOf((Application) activity.getApplication()).getNextStartedService();
        }
        assertEquals(TrackxLocationService.class.getName(), service.getComponent().getClassName());

        // The list replaces the stored jobs: afterwards only the two new jobs remain, and job-1 is
        // gone.
        page("updateLocationJobList", Arrays.asList(map("id", "job-2", "startTime", 1, "endTime", 2),
                map("id", "job-3", "startTime", 3, "endTime", 4)));
        assertEquals(2, (int) await(() -> db.locationJobDao().list().size(), 2));
        // stopLocationJob takes the bare id string rather than a map, and deletes only that one
        // job.
        main("stopLocationJob", "job-2");
        assertEquals(Arrays.asList(new LocationJobEntity("job-3", 3, 4)), await(() -> db.locationJobDao().list(),
                Arrays.asList(new LocationJobEntity("job-3", 3, 4))));
    }

    @Test
    public void systemCallsReachTheDevice() {
        assertEquals(UrlConstants.USER_AGENT, main("getUserAgent", null).value);
        // checkAppInstalled is true for the app's own package and false for an unknown one.
        assertEquals(true, main("checkAppInstalled", map("pkg", activity.getPackageName())).value);
        assertEquals(false, main("checkAppInstalled", map("pkg", "no.such.app")).value);
        assertEquals("success", main("statisticsRecord", map("primaryEvent", "map", "secondEvent", "open", "arguments", map("k", 1))).kind);

        // makePhoneCall opens the dialer with a tel: URI instead of placing the call.
        main("makePhoneCall", "10086");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // openIntent builds the intent from action, uri and flags exactly as given.
        main("openIntent", map("action", Intent.ACTION_VIEW, "uri", "geo:31.2,121.5", "flags", Intent.FLAG_ACTIVITY_NEW_TASK));
        Intent open = nextStarted();
        assertEquals("geo:31.2,121.5", open.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags());
        // With usingExternalBrowser true, the URL is started as the data of an intent.
        page("openWebView", map("url", "https://maps.example/a", "header", map(), "configurations", map("title", "A"),
                "usingExternalBrowser", true));
        assertEquals("https://maps.example/a", nextStarted().getDataString());

        main("showNotification", map("notifyId", "jobs", "title", "Job", "desc", "Started", "notificationId", 5));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found under its notificationId, and the title lands in the
        // android.title extra.
        assertEquals("Job", Shadows.shadowOf(nm).getNotification(5).extras.getString("android.title"));

        page("openLocationSettings", null);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        DartExecutor.Reply poi = page("queryPoiInfoFromNative", map("poiId", 7, "poiType", 1));
        assertEquals("success", poi.kind);
        // For this id and type the call succeeds, but with a null value.
        assertNull(poi.value);

        assertEquals("success", page("setStatusBarDarkTheme", map("dark", true)).kind);
        // dark true sets the light-status-bar flag, which draws the bar's icons dark.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void shareAndWeChatCallsReachTheirModules() {
        // No WeChat on the device: the share and mini program modules say so.
        assertEquals("success", page("share", map("shareType", "shareWebPage", "shareMediaType", "WECHAT",
                "title", "T", "description", "D", "thumbnail", "", "shareUrl", "https://maps.example/s")).kind);
        assertEquals(activity.getString(com.dralabex.map.R.string.wechat_share_no_install), ShadowToast.getTextOfLatestToast());
        assertEquals("success", main("launchMiniProgram", map("miniProgramId", "gh_1", "miniProgramPath", "/p", "miniProgramType", 0)).kind);
        assertEquals(activity.getString(com.dralabex.map.R.string.wechat_mini_pro_no_install), ShadowToast.getTextOfLatestToast());
        // isBind reports true even though this test sets up no binding.
        assertEquals(true, ((Map<?, ?>) main("isBindWeChat", null).value).get("isBind"));
        // wxPreEntrust takes the id as a bare string and answers with state 0.
        assertEquals(map("state", 0), page("wxPreEntrust", "pre-entrust-id").value);
    }

    @Test
    public void mapCallsReachTheMapScreenAndPoiTapsReachDart() throws Exception {
        MapboxMap map = openMap();
        // With no location set, map_getUserLocation answers null.
        MapController.get().setLocation(null);
        assertNull(main("map_getUserLocation", null).value);
        Location fix = new Location("gps");
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setAccuracy(8f);
        MapController.get().setLocation(fix);
        Map<?, ?> where = (Map<?, ?>) main("map_getUserLocation", null).value;
        // The reply carries lat and accuracy as doubles; the accuracy of 8f comes back as 8.0.
        assertEquals(31.2, (Double) where.get("lat"), 1e-9);
        assertEquals(8.0, (Double) where.get("accuracy"), 1e-6);

        main("map_setLocationComponentEnable", map("enable", false));
        // The enable flag reaches the map side as a LocationComponentEnableEvent on EventBus, the
        // first event of this test.
        assertFalse(((LocationComponentEnableEvent) events.get(0)).getEnable());
        // Popping the POI detail page by the user posts ClearMarkerEvent, and closing the map
        // posts CloseMapEvent.
        page("classical_poi_detail_page_did_pop", map("triggerByUser", true));
        assertTrue(events.get(events.size() - 1) instanceof ClearMarkerEvent);
        assertEquals("success", main("map_closeMap", null).kind);
        assertTrue(events.get(events.size() - 1) instanceof CloseMapEvent);

        // A tap inside a POI rect Dart subscribed goes back to Dart as onPoiTap.
        float density = activity.getResources().getDisplayMetrics().density;
        PointF center = map.getProjection().toScreenLocation(map.getCameraPosition().target);
        // Dart rects use density-independent units, so screen pixels are divided by density; the
        // rect is a 20-unit square around the camera target.
        double x = center.x / density;
        double y = center.y / density;
        main("subscribePoiTap", Arrays.asList(map("id", "poi-9", "rect", map("left", x - 10, "top", y - 10, "right", x + 10, "bottom", y + 10))));
        // Clicking exactly at the camera target falls inside that rect, so the click is consumed
        // and onPoiTap is sent with only the id.
        assertTrue(controller.onMapClickListenerForTopicData.onMapClick(map.getCameraPosition().target));
        // sentToDart lists the calls sent to Dart on that channel in order, so the last one is
        // this tap.
        List<MethodCall> taps = controller.mainViewState().fv.getFlutterEngine().getDartExecutor().sentToDart(MAIN);
        assertEquals("onPoiTap", taps.get(taps.size() - 1).method);
        assertEquals(map("id", "poi-9"), taps.get(taps.size() - 1).arguments);
    }

    /** A map whose style has loaded, handed to MapController as the map screens do. */
    private MapboxMap openMap() throws Exception {
        File styleFile = new File(activity.getCacheDir(), "style.json");
        // A minimal version 8 style with no sources or layers, written to a file so that loading
        // it needs no network.
        Files.write(styleFile.toPath(), "{\"version\":8,\"sources\":{},\"layers\":[]}".getBytes(StandardCharsets.UTF_8));
        MapView mapView = new MapView(activity);
        ((FrameLayout) controller.mainViewState().fv.getParent()).addView(mapView, 0, new FrameLayout.LayoutParams(-1, -1));
        MapboxMap[] ready = new MapboxMap[1];
        mapView.getMapAsync(m -> m.setStyle("file://" + styleFile.getPath(), s -> ready[0] = m));
        // Same five-second poll as elsewhere, running until the style callback has set ready[0].
        for (int i = 0; i < 500 && ready[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        MapController.get().onMapReady(activity, ready[0]);
        return ready[0];
    }
}
