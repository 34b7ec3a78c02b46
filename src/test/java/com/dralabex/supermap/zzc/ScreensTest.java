/*
 * Drives the app's screens under Robolectric and plays their Dart side with callFromDart and
 * sentToDart. A link goes to LinkActivity, which finishes and starts the screen that matches the
 * link; the test then sets that screen up from the same intent. setUp starts StubServer and grants
 * storage and location permissions before each test. The static helpers route, controller, open
 * and engine are shared with other screen tests. await idles the main looper with short sleeps
 * until work that finishes outside it, such as map style loading, is done.
 */
package com.dralabex.supermap.zzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.dralabex.map.share.ShareUtils;
import com.dralabex.supermap.R;
import com.dralabex.supermap.base.OnlyFlutterActivity;
import com.dralabex.supermap.demo.TestActivity;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.framework.SuperFlutterView;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.elnomex.plugin.BackgroundServicePlugin;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The launcher, LinkActivity's routes and the screens they open, with the Dart side played on the stand-in channels. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String MAIN = "com.dralabex.supermap/framework/main";
    private static final String PAGE = "com.dralabex.supermap/framework/page";

    @Before
    public void setUp() {
        StubServer.start();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void launcherButtonOpensLinkActivityWhichRoutesEachLink() {
        // The launcher's button starts LinkActivity with a link as its data. Routed, that link
        // opens OnlyFlutterActivity with a mainRunFunction extra.
        TestActivity launcher = Robolectric.buildActivity(TestActivity.class).setup().get();
        launcher.findViewById(R.id.bt).performClick();
        Intent toLink = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), toLink.getComponent().getClassName());

        Intent flutterOnly = route(toLink.getData().toString());
        assertEquals(OnlyFlutterActivity.class.getName(), flutterOnly.getComponent().getClassName());
        assertTrue(flutterOnly.hasExtra("mainRunFunction"));
        // Links are told apart by id and path: 10000015/MAP opens the map home and 10000002/t/1
        // opens the page home.
        assertEquals(ZZCFlutterMapHomeActivity.class.getName(), route("https://maps.example/c/p/10000015/MAP").getComponent().getClassName());
        assertEquals(ZZCFlutterPageHomeActivity.class.getName(), route("https://maps.example/c/p/10000002/t/1").getComponent().getClassName());
        // The plugin link is declared on its own: the https filter's path does not apply to it.
        Intent plugin = new Intent(Intent.ACTION_VIEW, Uri.parse("plugin://com.dralabex.supermap/call_cars/start"))
                .setPackage(launcher.getPackageName());
        // resolveActivity applies the manifest's intent filters, so this checks that the plugin
        // scheme on its own reaches LinkActivity.
        assertEquals(LinkActivity.class.getName(), launcher.getPackageManager().resolveActivity(plugin, 0).activityInfo.name);
        assertEquals(ZZCFlutterPageHomeActivity.class.getName(), route(plugin.getData().toString()).getComponent().getClassName());

        // Started without a link, LinkActivity finishes and starts nothing.
        Activity noLink = Robolectric.buildActivity(LinkActivity.class).setup().get();
        assertTrue(noLink.isFinishing());
        assertNull(Shadows.shadowOf(noLink).getNextStartedActivity());
    }

    private static Intent route(String link) {
        // setup() runs the routing during creation, so the router is already finishing and the
        // screen it started is the next recorded activity.
        Activity router = Robolectric.buildActivity(LinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(router.isFinishing());
        return Shadows.shadowOf(router).getNextStartedActivity();
    }

    @Test
    public void mapHomeLayoutFollowsThePluginId() {
        // With 10000015 the map home uses the layout that has ttmapview and a closeMap button, and
        // the button finishes the screen.
        ZZCFlutterMapHomeActivity control = open(ZZCFlutterMapHomeActivity.class, "https://maps.example/c/p/10000015/map");
        assertNotNull(control.findViewById(R.id.ttmapview));
        control.findViewById(R.id.closeMap).performClick();
        assertTrue(control.isFinishing());

        // With 10000003 the map home uses the Flutter overlay layout instead and has no closeMap.
        ZZCFlutterMapHomeActivity plain = open(ZZCFlutterMapHomeActivity.class, "https://maps.example/c/p/10000003/map");
        assertNotNull(plain.findViewById(R.id.fv_map_overlay));
        assertNull(plain.findViewById(R.id.closeMap));

        // With fine location denied, the 10000004 map home has to ask for it; the request can come
        // after setup, hence the wait.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ZZCFlutterMapHomeActivity callCar = open(ZZCFlutterMapHomeActivity.class, "https://maps.example/c/p/10000004/map");
        await(() -> Shadows.shadowOf(callCar).getLastRequestedPermission() != null);
        assertTrue(java.util.Arrays.asList(Shadows.shadowOf(callCar).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void resultsReachFlutterAndCloseMapClosesTheScreen() {
        ZZCFlutterMapHomeActivity map = open(ZZCFlutterMapHomeActivity.class, "https://maps.example/c/p/10000003/map");
        ViewGroup overlay = map.findViewById(R.id.fv_map_overlay);
        // The Flutter view is added to the overlay later, so the test waits for it before taking
        // its engine.
        await(() -> overlay.getChildCount() > 0);
        FlutterEngine main = engine(overlay);
        // A permission result reaches the engine, which records it as "permissions:<requestCode>".
        map.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertTrue(main.getDeliveredResults().contains("permissions:7"));
        Intent pick = new Intent("pick");
        // An activity result reaches the engine as "activity:<requestCode>:<resultCode>".
        map.startActivityForResult(pick, 9);
        Shadows.shadowOf(map).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(main.getDeliveredResults().contains("activity:9:" + Activity.RESULT_OK));

        // map_closeMap from the main Dart side finishes the screen.
        main.getDartExecutor().callFromDart(MAIN, "map_closeMap", null);
        ShadowLooper.idleMainLooper();
        assertTrue(map.isFinishing());
    }

    @Test
    public void callCarPageIsBuiltWhenOnlyLocationIsGranted() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ZZCFlutterPageHomeActivity home = open(ZZCFlutterPageHomeActivity.class, "plugin://com.dralabex.supermap/call_cars/start");
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(home).getLastRequestedPermission();
        // The result denies the first requested permission and grants the other two, and the page
        // view must still be built.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ViewGroup page = home.findViewById(R.id.home_flutter_view);
        await(() -> page.getChildCount() > 0);
        assertTrue(page.getChildCount() > 0);
    }

    @Test
    public void pageHomeOpensTheMapDialogAndBackClosesIt() {
        ZZCFlutterPageHomeActivity home = open(ZZCFlutterPageHomeActivity.class, "https://maps.example/c/p/10000002/t/1");
        DartExecutor page = engine(home.findViewById(R.id.home_flutter_view)).getDartExecutor();

        // openMap is answered and adds a dialog tagged SuperMapDialog; executePendingTransactions
        // makes it findable at once.
        assertTrue(page.callFromDart(PAGE, "openMap", null).isAnswered());
        home.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SuperMapDialog");
        // shown again while it still slides in: added once
        dialog.show(home.getSupportFragmentManager(), "SuperMapDialog");
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getDialog().isShowing());

        // Back on the dialog dismisses it and removes the fragment, while the screen itself stays
        // open.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
        assertFalse(home.isFinishing());
    }

    @Test
    public void mapHomeInitsTheThirdPartySdksForDart() {
        ZZCFlutterMapHomeActivity map = open(ZZCFlutterMapHomeActivity.class, "https://maps.example/c/p/10000003/map");
        // The map home's page view is not in the layout, so its engine is looked up among live
        // engines by channel.
        await(() -> engine(map, PAGE) != null);
        // PATH_TEMP_IMAGE is static, so it is emptied first; the assertion then sees the value
        // written by the init call, the cache dir path.
        ShareUtils.PATH_TEMP_IMAGE = "";
        assertEquals("success", engine(map, PAGE).getDartExecutor().callFromDart(PAGE, "standalone_initThirdSDK", null).kind);
        assertEquals(map.getCacheDir().getPath(), ShareUtils.PATH_TEMP_IMAGE);
    }

    /**
     * The engine attached to the screen that serves the channel, also for a view kept out of the layout (the map
     * home's page view) or a fragment's; null until the view is made.
     */
    public static FlutterEngine engine(Activity screen, String channel) {
        // Scans every live engine and returns the first one attached to this activity with a
        // handler on the channel, or null if there is none.
        for (FlutterEngine engine : FlutterEngine.getLiveEngines()) {
            if (engine.getAttachedActivity() == screen && engine.getDartExecutor().hasMessageHandler(channel)) {
                return engine;
            }
        }
        return null;
    }

    @Test
    public void aClosedMapScreenLeavesNoMapForThePageHomeDialog() {
        // A first map home creates the map that MapController holds, and is then fully torn down.
        ActivityController<ZZCFlutterMapHomeActivity> closed = controller(ZZCFlutterMapHomeActivity.class, "https://maps.example/c/p/10000003/map");
        await(() -> MapController.get().isMapCreated());
        MapboxMap closedMap = MapController.get().mbx();
        closed.pause().stop().destroy();

        ZZCFlutterPageHomeActivity home = open(ZZCFlutterPageHomeActivity.class, "https://maps.example/c/p/10000002/t/1");
        DartExecutor page = engine(home.findViewById(R.id.home_flutter_view)).getDartExecutor();
        Map<String, Object> hangzhou = new java.util.HashMap<>();
        hangzhou.put("lat", 30.27);
        hangzhou.put("lon", 120.15);
        Map<String, Object> args = new java.util.HashMap<>();
        args.put("latLon", hangzhou);
        args.put("zoom", 11.0);
        // The wait below needs a MapboxMap other than closedMap, at zoom 11, so the dialog must
        // create a new map rather than reuse the destroyed one.
        page.callFromDart(PAGE, "openMapWithLocation", args);
        await(() -> MapController.get().mbx() != null && MapController.get().mbx() != closedMap && MapController.get().getZoom() == 11.0);
        // the point is placed 120 dp below the centre
        assertEquals(30.27, MapController.get().mbx().getCameraPosition().target.getLatitude(), 0.1);
        // Longitude is checked to 1e-4 because the offset is vertical only; latitude gets 0.1
        // degrees of room for it.
        assertEquals(120.15, MapController.get().mbx().getCameraPosition().target.getLongitude(), 1e-4);
    }

    @Test
    public void theScreenBackInFrontServesTheBackgroundChannelAgain() {
        // The main engine is taken while the first map home is in front.
        ActivityController<ZZCFlutterMapHomeActivity> first = controller(ZZCFlutterMapHomeActivity.class, "https://maps.example/c/p/10000003/map");
        ViewGroup overlay = first.get().findViewById(R.id.fv_map_overlay);
        await(() -> overlay.getChildCount() > 0);
        DartExecutor main = engine(overlay).getDartExecutor();
        first.pause().stop();
        ActivityController<ZZCFlutterPageHomeActivity> second = controller(ZZCFlutterPageHomeActivity.class, "https://maps.example/c/p/10000002/t/1");
        // the second screen is closed: the first comes back to the front, then the second is destroyed
        second.pause();
        // The first screen is restarted before the second is destroyed, and its engine must still
        // answer the background channel afterwards.
        first.restart().start().resume();
        second.stop().destroy();

        Map<String, Object> message = new java.util.HashMap<>();
        message.put("serviceId", "10000021");
        message.put("action", "favorites");
        // onMessage from Dart is passed on to the Dart background service, where it shows up as
        // the first call sent back on that channel.
        main.callFromDart(BackgroundServicePlugin.CHANNEL_NAME, "onMessage", message);
        assertEquals("onMessage", main.sentToDart(BackgroundServicePlugin.CHANNEL_NAME).get(0).method);
        // login on the background channel starts an activity from the screen in front.
        main.callFromDart(BackgroundServicePlugin.CHANNEL_NAME, "login", null);
        assertNotNull(Shadows.shadowOf(first.get()).getNextStartedActivity());
    }

    @Test
    public void flutterOnlyScreenRunsOnTheCachedEngineWithThePlugins() throws Exception {
        // The link's dr parameter becomes the Dart entrypoint, and the screen runs on the engine
        // cached under "only_flutter_activity".
        OnlyFlutterActivity screen = open(OnlyFlutterActivity.class, "https://maps.example/c/p/10000022/t/1?c=1&dr=articleMentionMain");
        FlutterEngine cached = FlutterEngineCache.getInstance().get("only_flutter_activity");
        assertSame(screen, cached.getAttachedActivity());
        assertEquals("articleMentionMain", cached.getDartExecutor().getExecutedEntrypoint().dartEntrypointFunctionName);
        // The same name goes into the initial route JSON as mainRunFunction.
        assertEquals("articleMentionMain", new JSONObject(screen.getInitialRoute()).getString("mainRunFunction"));
        // Both plugin channels are registered on the cached engine.
        assertEquals("success", cached.getDartExecutor().callFromDart("hotel_poi", "getPlatformVersion", null).kind);
        assertEquals("success", cached.getDartExecutor().callFromDart("night_spots", "getPlatformVersion", null).kind);
    }

    // A sandbox of its own (a config of its own): AMap keeps its last fix and TTMapView the granted location
    // permission in statics, which the other tests' maps must not inherit.
    @Test
    @Config(instrumentedPackages = "com.amap.api.location")
    public void callCarMapSendsDeviceFixesToFlutterAndKeepsTheCameraToChina() throws Exception {
        // Location is switched on and GPS enabled before the screen opens, so its location work
        // starts with GPS available.
        android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager device = Shadows.shadowOf(lm);
        device.setLocationEnabled(true);
        device.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        ZZCFlutterMapHomeActivity callCar = open(ZZCFlutterMapHomeActivity.class, "https://maps.example/c/p/10000004/map");
        ViewGroup overlay = callCar.findViewById(R.id.fv_map_overlay);
        await(() -> overlay.getChildCount() > 0);
        DartExecutor dart = engine(overlay).getDartExecutor();

        // A real GPS fix: satellites in view and an altitude (AMap takes a fix without them for a mock one).
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(8f);
        fix.setAltitude(12);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 9);
        fix.setExtras(extras);
        // AMap's GPS thread asks for a fix each 900 ms: the device's clock moves on a second at a time.
        for (int i = 0; i < 50 && userLocations(dart).isEmpty(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Each round gives the fix current wall and elapsed times and sends a new copy, so
            // every simulated fix is a separate, current Location.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            device.simulateLocation(new Location(fix));
            ShadowLooper.idleMainLooper();
            // The sleep lets AMap's own thread run between rounds. The loop ends once a
            // getUserLocation intent has been sent, or after 50 rounds.
            Thread.sleep(100);
        }
        // The GPS fix (WGS-84) reaches Flutter in GCJ-02, the datum of the maps of China.
        Map<?, ?> sent = userLocations(dart).get(0);
        // 31.2304, 121.4737 arrives as 31.228468, 121.478226, while the accuracy stays at 8.
        assertEquals(31.228468, (Double) sent.get("lat"), 1e-6);
        assertEquals(121.478226, (Double) sent.get("lon"), 1e-6);
        assertEquals(8.0, ((Number) sent.get("accuracy")).doubleValue(), 1e-6);

        MapboxMap map = MapController.get().mbx();
        // Moving to 0, 0 leaves the camera at 3.83703, 73.502355, so the target is held inside
        // bounds set on the map.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
        assertEquals(3.83703, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(73.502355, map.getCameraPosition().target.getLongitude(), 1e-9);
        callCar.finish();
    }

    /** The lat/lon/accuracy of each getUserLocation plugin intent sent to the main view's Dart side. */
    private static List<Map<?, ?>> userLocations(DartExecutor dart) {
        List<Map<?, ?>> found = new ArrayList<>();
        // Walks every call sent on MAIN in order and keeps the data of handlePluginIntent calls
        // whose uri is getUserLocation. Other methods give a null intent and are skipped.
        for (MethodCall call : dart.sentToDart(MAIN)) {
            Map<?, ?> intent = call.method.equals("handlePluginIntent") ? (Map<?, ?>) ((Map<?, ?>) call.arguments).get("data") : null;
            if (intent != null && "framework://com.dralabex.supermap/getUserLocation".equals(intent.get("uri"))) {
                found.add((Map<?, ?>) intent.get("data"));
            }
        }
        return found;
    }

    /** The screen that LinkActivity opens for the link, set up (also for the other screen tests). */
    public static <T extends Activity> T open(Class<T> screen, String link) {
        return controller(screen, link).get();
    }

    /** The screen that LinkActivity opens for the link, set up. */
    public static <T extends Activity> ActivityController<T> controller(Class<T> screen, String link) {
        // Routes the link first and checks that LinkActivity chose the expected screen. It then
        // builds that screen from the same intent, so the screen sees the link.
        Intent intent = route(link);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Drains work posted during setup before the caller looks at the screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Idles the main looper until the map's style has come from the stand-in server and the check holds. */
    private static void await(java.util.function.BooleanSupplier check) {
        // Runs up to 500 rounds of idling plus a 10 ms sleep, about five seconds. An interrupt
        // fails the test, and so does the final assert if the check never held.
        for (int i = 0; i < 500 && !check.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(check.getAsBoolean());
    }

    /** The engine of the Flutter view the screen put into the container. */
    public static FlutterEngine engine(ViewGroup container) {
        // Only direct children are searched, and the first SuperFlutterView wins; if there is
        // none, the test fails.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof SuperFlutterView) {
                return ((SuperFlutterView) child).getFlutterEngine();
            }
        }
        throw new AssertionError("no Flutter view in " + container);
    }
}
