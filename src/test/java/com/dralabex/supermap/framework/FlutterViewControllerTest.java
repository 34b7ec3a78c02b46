/*
 * Runs FlutterViewController inside a Robolectric activity and plays the Dart side of its Flutter
 * engines. Each test delivers method calls with callFromDart and reads what the controller sent
 * back with sentToDart. setUp builds the activity and initialises the MapController singleton. It
 * then creates the main view in the content layout, creates the page view, and idles the main
 * looper so that work queued during startup has run; tearDown releases the engines. The helpers
 * call, sent, lastIntent and map keep the assertions short, and openMap gives the map tests a
 * MapboxMap with a loaded style that has been handed to MapController.
 */
package com.dralabex.supermap.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dralabex.module.common.utils.ActivityUtils;
import com.dralabex.supermap.bookmark.bookmark.AttractionInfo;
import com.dralabex.supermap.bookmark.bookmark.Bookmark;
import com.dralabex.supermap.bookmark.bookmark.BookmarkPlugin;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The framework/main and framework/page channels of FlutterViewController, the test playing Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterViewControllerTest {
    /**
     * The main view's engine answers on MAIN. The page view answers on PAGE, and so does the home
     * page view, as the homepage test shows.
     */
    static final String MAIN = "com.dralabex.supermap/framework/main";
    static final String PAGE = "com.dralabex.supermap/framework/page";

    /**
     * Kept so a test can drive the activity lifecycle, for example pause().resume(), which makes
     * the controller send onForeground.
     */
    private ActivityController<AppCompatActivity> ac;
    private AppCompatActivity activity;
    private FlutterViewController controller;
    /**
     * The activity's content view. The main view goes in here, and so do the home page layout and,
     * in openMap, the MapView.
     */
    private FrameLayout layout;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the activity is already resumed when the views
        // are made.
        ac = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = ac.get();
        layout = new FrameLayout(activity);
        activity.setContentView(layout);
        // MapController is reached through get() and shared by every user. It is initialised here
        // with the parent of the files dir before any Flutter view is created.
        MapController.get().init(activity, activity.getFilesDir().getParent(), true);
        controller = new FlutterViewController(activity);
        // The main view is placed in layout, while the page view is created without a container.
        controller.createMainView(activity, layout, 1080, 1920, 0, null);
        controller.createPageView(activity, 1080, 1920, 0);
        // Drains the main looper so that anything the views posted while being created has run
        // before a test starts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // Releases the engines after every test; setUp makes new ones for the next.
        controller.releaseFlutter();
    }

    /**
     * Delivers the method on the channel as if Dart had called it. It then drains the main looper
     * so that handlers which answer through posted work have replied before the Reply is read. The
     * tests read Reply.kind as "success" or "notImplemented" and Reply.value as the result.
     */
    static DartExecutor.Reply call(DartExecutor dart, String channel, String method, Object args) {
        DartExecutor.Reply reply = dart.callFromDart(channel, method, args);
        ShadowLooper.idleMainLooper();
        return reply;
    }

    private DartExecutor mainDart() {
        // The engine comes from the FlutterView held in the main view state, and its DartExecutor
        // is the test's handle on the Dart side.
        return controller.mainViewState().fv.getFlutterEngine().getDartExecutor();
    }

    private DartExecutor pageDart() {
        return controller.pageViewState().fv.getFlutterEngine().getDartExecutor();
    }

    /**
     * Keeps only the calls to one method, in the order they were sent. So get(0) is the first such
     * call and the last index is the latest.
     */
    private static List<MethodCall> sent(DartExecutor dart, String channel, String method) {
        List<MethodCall> calls = new ArrayList<>();
        for (MethodCall c : dart.sentToDart(channel)) {
            if (c.method.equals(method)) {
                calls.add(c);
            }
        }
        return calls;
    }

    /** The plugin intent (uri, mimeType, data, extra) of the last handlePluginIntent sent on the channel. */
    private static Map<?, ?> lastIntent(DartExecutor dart, String channel) {
        // Takes the latest call. The outer argument is {data: intent, newPage: ...}, as the tests
        // build it, so "data" gives the intent itself. It throws when no handlePluginIntent was
        // sent, because the index is then -1.
        List<MethodCall> calls = sent(dart, channel, "handlePluginIntent");
        return (Map<?, ?>) ((Map<?, ?>) calls.get(calls.size() - 1).arguments).get("data");
    }

    /**
     * Pairs alternating keys and values: map("a", 1, "b", null) gives {a=1, b=null}. A repeated
     * key keeps the later value, and an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void viewsRunDartWithTheirRootKeyAndAnswerTheFrameworkOwnCalls() {
        // The main view runs the Dart entrypoint named main and passes rootKey "main" to Dart
        // inside the initial route JSON.
        assertEquals("main", mainDart().getExecutedEntrypoint().dartEntrypointFunctionName);
        assertTrue(((String) sent(mainDart(), "flutter/navigation", "setInitialRoute").get(0).arguments).contains("\"rootKey\":\"main\""));

        // Encryption here and decryption in the handler both go through the same AES singleton, so
        // AESDecrypt must give back the plain text unchanged.
        String cipher = AES.getInstance().encrypt("hello dart".getBytes(StandardCharsets.UTF_8));
        assertEquals("hello dart", call(mainDart(), MAIN, "AESDecrypt", cipher).value);
        // subscribeLoginState is answered with success and a null value.
        DartExecutor.Reply login = call(mainDart(), MAIN, "subscribeLoginState", null);
        assertEquals("success", login.kind);
        assertNull(login.value);
        // Under Robolectric neither the root check nor the Xposed check finds anything, so both
        // answer false.
        assertEquals(false, call(mainDart(), MAIN, "isRoot", null).value);
        assertEquals(false, call(mainDart(), MAIN, "isXposedExist", null).value);
        assertEquals(com.dralabex.sdk.MapboxUtils.getMapboxCachePath(activity), call(mainDart(), MAIN, "getMapboxCacheFilePath", null).value);
        // A method the main channel does not know is answered notImplemented rather than failing.
        assertEquals("notImplemented", call(mainDart(), MAIN, "noSuchMethod", null).kind);
        // The favourite-status query only has to be accepted here; its result is not checked.
        assertEquals("success", call(mainDart(), MAIN, "queryPoiFavoriteStatusFromNative", map("lat", 31.2, "lng", 121.5, "name", "x")).kind);

        // Only the type is checked, because the Boolean depends on the shadow location settings.
        assertTrue(call(pageDart(), PAGE, "isLocationEnabled", null).value instanceof Boolean);
        assertEquals("notImplemented", call(pageDart(), PAGE, "noSuchMethod", null).kind);
    }

    @Test
    public void nativeToDartCallsReachTheirViews() {
        // A plugin intent in the shape Dart sends: {data: {uri, mimeType, data, extra}, newPage}.
        Map<String, Object> intent = map("data", map("uri", "plugin://com.dralabex.supermap/poi/hotel",
                "mimeType", null, "data", map("poiId", 7), "extra", null), "newPage", true);
        // When the intent comes from the page view, it is forwarded unchanged to both the main and
        // the page Dart sides.
        assertEquals("success", call(pageDart(), PAGE, "sendPluginIntent", intent).kind);
        assertEquals(intent, sent(mainDart(), MAIN, "handlePluginIntent").get(0).arguments);
        assertEquals(intent, sent(pageDart(), PAGE, "handlePluginIntent").get(0).arguments);

        // A login change is sent to both views as {isLogin: bool}.
        controller.onLoginStateChange(true);
        assertEquals(map("isLogin", true), sent(mainDart(), MAIN, "onLoginStateChange").get(0).arguments);
        assertEquals(map("isLogin", true), sent(pageDart(), PAGE, "onLoginStateChange").get(0).arguments);

        // The count starts from the current total so that earlier onForeground calls do not
        // matter. One pause/resume cycle must add exactly one call.
        int before = sent(mainDart(), MAIN, "onForeground").size();
        ac.pause().resume();
        assertEquals(before + 1, sent(mainDart(), MAIN, "onForeground").size());

        // One unSelectTopic call on the controller reaches the main view once.
        controller.unSelectTopic();
        assertEquals(1, sent(mainDart(), MAIN, "unSelectTopic").size());

        // Map visibility arrives as a framework handlePluginIntent whose data is {visible: bool}.
        // Hiding is checked on the page view and showing on the main view.
        controller.hideMapView();
        assertEquals(map("visible", false), lastIntent(pageDart(), PAGE).get("data"));
        assertEquals("framework://com.dralabex.supermap/onMapViewVisibleChange", lastIntent(pageDart(), PAGE).get("uri"));
        controller.showMapView();
        assertEquals(map("visible", true), lastIntent(mainDart(), MAIN).get("data"));
        // The logo change uses its own framework uri and is sent to the main view.
        controller.onAmapLogoVisibleChanged(true);
        assertEquals("framework://com.dralabex.supermap/map_onVisibleAmapLogoChange", lastIntent(mainDart(), MAIN).get("uri"));
    }

    @Test
    public void homePageCallsOpenTheMapAndForwardTheirIntent() {
        // Records the listener callbacks in the order they arrive.
        List<String> asked = new ArrayList<>();
        FrameLayout homeLayout = new FrameLayout(activity);
        layout.addView(homeLayout);
        // The home page view gets its own layout; the three trailing nulls are passed as they
        // stand.
        controller.createHomepageView(activity, homeLayout, 1080, 1920, 0, new FlutterViewController.HomePageEventListener() {
            @Override
            public void openMap(FlutterViewController.MainViewCreateListener listener) {
                asked.add("openMap");
                // Calls back at once, so whatever the controller does after the map view exists
                // runs inside openMap.
                if (listener != null) {
                    listener.created();
                }
            }

            @Override
            public void closeHomePage() {
                asked.add("close");
            }
        }, null, null, null);
        ShadowLooper.idleMainLooper();
        // The home page view has its own engine, and its initial route carries rootKey "homepage".
        DartExecutor home = controller.homepageViewState().fv.getFlutterEngine().getDartExecutor();
        assertTrue(((String) sent(home, "flutter/navigation", "setInitialRoute").get(0).arguments).contains("\"rootKey\":\"homepage\""));

        Map<String, Object> intent = map("data", map("uri", "plugin://com.dralabex.supermap/topic/12", "mimeType", null,
                "data", null, "extra", null), "newPage", false);
        // On the home page view, openMapWithTopic asks the listener to open the map. It then
        // forwards the intent to the main Dart side, where it is the latest handlePluginIntent.
        assertEquals("success", call(home, PAGE, "openMapWithTopic", intent).kind);
        assertEquals(Arrays.asList("openMap"), asked);
        List<MethodCall> forwarded = sent(mainDart(), MAIN, "handlePluginIntent");
        assertEquals(intent, forwarded.get(forwarded.size() - 1).arguments);
        // openLocationSettings starts the system location settings screen, which the Robolectric
        // shadow records rather than opening.
        assertEquals("success", call(home, PAGE, "openLocationSettings", null).kind);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        // standalone_closeHomePage reaches closeHomePage on the listener.
        call(home, PAGE, "standalone_closeHomePage", null);
        assertEquals(Arrays.asList("openMap", "close"), asked);
        // The page view is not the home page: it leaves these calls alone.
        assertEquals("success", call(pageDart(), PAGE, "openMap", null).kind);
        // There are still two entries: the page view answered openMap without calling the home
        // page listener.
        assertEquals(2, asked.size());
    }

    @Test
    public void pageRoutesOpenAndCloseTheFlutterDialog() {
        // Kept so touch events can be fed straight to the page state.
        FlutterPageViewState page = controller.pageViewState();
        // Route arguments as Dart sends them for both a push and a pop.
        Map<String, Object> route = map("name", "/poi/detail", "channelName", "page", "canPop", true);
        // A pushed route shows a DialogFlutterFragment and reports {visible: true} to the page
        // Dart side through handlePluginIntent.
        call(pageDart(), PAGE, "onRouterPush", route);
        assertTrue(ActivityUtils.getShowingDialogFragment(activity) instanceof DialogFlutterFragment);
        List<MethodCall> visible = sent(pageDart(), PAGE, "handlePluginIntent");
        assertEquals(map("visible", true), ((Map<?, ?>) ((Map<?, ?>) visible.get(visible.size() - 1).arguments).get("data")).get("data"));

        // Touch rects come from Dart in dp while MotionEvents are in pixels, so every test point
        // is scaled by the display density.
        float density = activity.getResources().getDisplayMetrics().density;
        // One rect runs from (0,0) to (100,50) dp. A touch at (10,10) dp falls inside it and
        // onTouchEvent returns true. A touch at (10,80) dp falls below it and returns false.
        call(pageDart(), PAGE, "updateTouchRectList", map("list", Arrays.asList(map("left", 0.0, "top", 0.0, "right", 100.0, "bottom", 50.0))));
        assertTrue(page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10 * density, 10 * density, 0)));
        assertFalse(page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10 * density, 80 * density, 0)));

        // Popping the route dismisses the dialog, and nothingToPop is still answered success
        // afterwards.
        call(pageDart(), PAGE, "onRouterPop", route);
        assertNull(ActivityUtils.getShowingDialogFragment(activity));
        assertEquals("success", call(pageDart(), PAGE, "nothingToPop", null).kind);
        // After the pop, a touch at (10,10) dp returns false, so the rect sent while the route was
        // pushed no longer applies.
        assertFalse(page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10 * density, 10 * density, 0)));
        visible = sent(pageDart(), PAGE, "handlePluginIntent");
        assertEquals(map("visible", false), ((Map<?, ?>) ((Map<?, ?>) visible.get(visible.size() - 1).arguments).get("data")).get("data"));
    }

    @Test
    public void pluginsAnswerOnTheEnginesAndBookmarksReachTheBackgroundService() {
        // The plugin channels answer getPlatformVersion with "Android " followed by the OS
        // release, on the main and page engines alike.
        String version = "Android " + android.os.Build.VERSION.RELEASE;
        assertEquals(version, call(mainDart(), "hotel_poi", "getPlatformVersion", null).value);
        assertEquals(version, call(pageDart(), "night_spots", "getPlatformVersion", null).value);
        // Other methods on a plugin channel, and bookmark's favorites called from Dart, are
        // answered notImplemented.
        assertEquals("notImplemented", call(pageDart(), "hotel_poi", "other", null).kind);
        assertEquals("notImplemented", call(mainDart(), "bookmark", "favorites", null).kind);

        // The Dart background service runs on the main engine.
        List<MethodCall> received = new ArrayList<>();
        // Plays the Dart background service: each call is recorded and answered with the running
        // count, so the first call gets 1 and the second gets 2.
        mainDart().setDartMethodCallHandler("background_service_plugin", (c, r) -> {
            received.add(c);
            r.success(received.size());
        });
        AttractionInfo info = new AttractionInfo();
        info.setLat(31.23);
        info.setLng(121.47);
        info.setName("The Bund");
        // The Reply is built directly because favorites is called from Java here and answers
        // through it.
        DartExecutor.Reply reply = new DartExecutor.Reply();
        // Sends the bookmark to the background service on the main engine; the attraction's name
        // reaches it as info.cn_name.
        BookmarkPlugin.favorites(new Bookmark("b1", 1, "attraction", 0, "", "u1", info), reply);
        ShadowLooper.idleMainLooper();
        assertEquals(1, reply.value);
        Map<?, ?> msg = (Map<?, ?>) received.get(0).arguments;
        // The message carries a serviceId, an action and the bookmark under data.
        assertEquals("10000021", msg.get("serviceId"));
        assertEquals("favorites", msg.get("action"));
        assertEquals("The Bund", ((Map<?, ?>) ((Map<?, ?>) msg.get("data")).get("info")).get("cn_name"));

        // A page's Dart side reaches the same service through onMessage.
        assertEquals(2, call(pageDart(), "background_service_plugin", "onMessage",
                map("serviceId", "10000021", "action", "get_favorite_num", "data", null)).value);
        // The second recorded call shows that the page's onMessage reached the same handler on the
        // main engine, which answered 2.
        assertEquals("get_favorite_num", ((Map<?, ?>) received.get(1).arguments).get("action"));
    }

    /** A map whose style has loaded, handed to MapController as the map screens do. */
    private MapboxMap openMap() throws Exception {
        // The style has one raster source and the layer satellite_poi_layer, and it is loaded from
        // a local file. The raster POI tap at the end of the test relies on this layer being
        // shown.
        File styleFile = new File(activity.getCacheDir(), "style.json");
        Files.write(styleFile.toPath(), ("{\"version\":8,\"sources\":{\"sat\":{\"type\":\"raster\",\"tiles\":[\"http://127.0.0.1:8102/tiles/{z}/{x}/{y}\"]}},"
                + "\"layers\":[{\"id\":\"satellite_poi_layer\",\"type\":\"raster\",\"source\":\"sat\"}]}").getBytes(StandardCharsets.UTF_8));
        MapView mapView = new MapView(activity);
        // Added at index 0 so it sits beneath the Flutter views already in layout, filling the
        // layout.
        layout.addView(mapView, 0, new FrameLayout.LayoutParams(-1, -1));
        // A one-element array lets the lambda hand the map out once its style has loaded.
        MapboxMap[] ready = new MapboxMap[1];
        mapView.getMapAsync(m -> m.setStyle("file://" + styleFile.getPath(), s -> ready[0] = m));
        // Polls up to 500 times with 10 ms sleeps, about five seconds, because style loading
        // finishes outside the main looper. If the style never loads, ready[0] stays null and
        // onMapReady receives null.
        for (int i = 0; i < 500 && ready[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Hands the map to MapController as a map screen would, so the map_ calls that follow act
        // on it.
        MapController.get().onMapReady(activity, ready[0]);
        return ready[0];
    }

    @Test
    public void mapCallsMoveTheCameraAndChangeTheStyle() throws Exception {
        MapboxMap map = openMap();
        DartExecutor dart = mainDart();
        // With animate false the camera moves at once, so the position can be read back straight
        // after the call.
        call(dart, MAIN, "map_moveTo", map("latLon", map("lat", 31.23, "lon", 121.47), "zoom", 12.0,
                "animate", false, "offsetX", 0.0, "offsetY", 0.0));
        CameraPosition camera = map.getCameraPosition();
        assertEquals(12.0, camera.zoom, 1e-9);
        assertEquals(31.23, camera.target.getLatitude(), 1e-4);
        assertEquals(121.47, camera.target.getLongitude(), 1e-4);

        // A round trip: lat/lon to screen position and back must land within 1e-4 degrees of the
        // start. The first call takes [lat, lon] as a list; the second takes {x, y} and answers
        // {lat, lng}.
        List<?> screen = (List<?>) call(dart, MAIN, "map_latLonToScreenPos", Arrays.asList(31.23, 121.47)).value;
        Map<?, ?> back = (Map<?, ?>) call(dart, MAIN, "map_screenPosToLatLon", map("x", screen.get(0), "y", screen.get(1))).value;
        assertEquals(31.23, (Double) back.get("lat"), 1e-4);
        assertEquals(121.47, (Double) back.get("lng"), 1e-4);

        // Adds a GeoJSON point source. Properties arrive as a JSON string and become feature
        // properties, so Folder reads back as t1.
        call(dart, MAIN, "map_addSource", map("sourceId", "pois", "geometryType", "Point", "points", Arrays.asList(
                map("latLon", map("lat", 31.24, "lon", 121.49), "properties", "{\"Folder\":\"t1\"}"))));
        // Adds a line layer on that source; its minZoom of 3 is then checked on the style layer.
        call(dart, MAIN, "map_addLineLayer", map("layerId", "route", "source", "pois", "sourceLayer", "",
                "topicId", "t1", "minZoom", 3, "maxZoom", 20, "shape", Arrays.asList(2.0, 1.0), "color", "#ff0000",
                "colorKey", "", "width", Arrays.asList(Arrays.asList(10, 1.0), Arrays.asList(16, 4.0)),
                "opacity", Arrays.asList(Arrays.asList(10, 1.0))));
        Style style = map.getStyle();
        GeoJsonSource source = style.getSourceAs("pois");
        Point point = (Point) source.getFeatures().get(0).geometry();
        assertEquals(121.49, point.longitude(), 1e-9);
        assertEquals("t1", source.getFeatures().get(0).getStringProperty("Folder"));
        LineLayer line = (LineLayer) style.getLayer("route");
        assertEquals(3f, line.getMinZoom(), 0f);

        // Visibility takes a list of {layerId, visible}, and false sets the layer's visibility
        // property to "none".
        call(dart, MAIN, "map_setLayerVisibility", Arrays.asList(map("layerId", "route", "visible", false)));
        assertEquals("none", line.getVisibility().getValue());
        // The layer is removed before its source, which the layer uses until then.
        call(dart, MAIN, "map_removeLayer", Arrays.asList("route"));
        call(dart, MAIN, "map_removeSource", map("sourceId", "pois"));
        assertNull(style.getLayer("route"));
        assertNull(style.getSource("pois"));

        // Subscribing makes the controller send the current region at once as a
        // map_onVisibleRegionChange intent. It carries west, east, north and south edges, their
        // extended versions, and zoom.
        call(dart, MAIN, "subscribeMapVisibleRegionChange", null);
        List<MethodCall> intents = sent(dart, MAIN, "handlePluginIntent");
        Map<?, ?> region = (Map<?, ?>) ((Map<?, ?>) intents.get(intents.size() - 1).arguments).get("data");
        assertEquals("framework://com.dralabex.supermap/map_onVisibleRegionChange", region.get("uri"));
        Map<?, ?> bounds = (Map<?, ?>) region.get("data");
        assertTrue((Double) bounds.get("lonWest") < 121.47 && 121.47 < (Double) bounds.get("lonEast"));
        // The extended region lies the same distance outside the visible one on every side.
        double west = (Double) bounds.get("lonWest") - (Double) bounds.get("lonWestExt");
        double north = (Double) bounds.get("latNorthExt") - (Double) bounds.get("latNorth");
        assertTrue(west > 0 && north > 0);
        assertEquals(west, (Double) bounds.get("lonEastExt") - (Double) bounds.get("lonEast"), 1e-9);
        // The two latitude margins are only required to agree within 1% of the north margin.
        assertEquals(north, (Double) bounds.get("latSouth") - (Double) bounds.get("latSouthExt"), north * 0.01);
        // Zoom is the 12 set by map_moveTo.
        assertEquals(12.0, (Double) bounds.get("zoom"), 1e-9);

        // With the satellite layer shown, a tap in mainland China asks Dart for the raster POI there.
        assertTrue(controller.onMapClickListenerForRasterPOI.onMapClick(new LatLng(31.23, 121.47)));
        // The tap is sent to the main Dart side as a poi/default plugin intent whose data names
        // google as the source.
        Map<?, ?> tap = lastIntent(dart, MAIN);
        assertEquals("plugin://com.dralabex.supermap/poi/default", tap.get("uri"));
        assertEquals("google", ((Map<?, ?>) tap.get("data")).get("source"));
        // A tap at 35.68, 139.69 is not handled, so the listener returns false.
        assertFalse(controller.onMapClickListenerForRasterPOI.onMapClick(new LatLng(35.68, 139.69)));
    }
}
