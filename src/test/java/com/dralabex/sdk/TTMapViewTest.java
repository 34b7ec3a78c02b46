/*
 * Exercises TTMapView and MapCommonInterfaceImp on a real Mapbox map under Robolectric, with the
 * style served by the stub server. openMap runs the app-style Mapbox setup and attaches the view
 * to an activity. It then polls the main looper until the ready listener hands over the MapboxMap,
 * and only after that builds MapCommonInterfaceImp on that map and gives it back to the view. The
 * tests drive pins, camera, the location component and POI taps through this interface, and read
 * the results from the style's layers, the camera and the listeners.
 */
package com.dralabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dralabex.sdk.util.PoiHelper;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TTMapViewTest {
    private Activity activity;
    private TTMapView mapView;
    private MapboxMap map;
    private MapCommonInterfaceImp mapIf;
    /**
     * Collects every value the logo-visibility listener reports, in order, so a test can read the
     * latest one at the end.
     */
    private final List<Boolean> amapLogoShown = new ArrayList<>();

    /** The app's start (MapboxInitializer), then a map screen holding a TTMapView, until its style has loaded. */
    @Before
    public void openMap() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DralabexMapBox.initMapBox(activity, null, null, new MapboxUtils.TileCallInterceptor());
        PoiCategoryConfig.getInstance(activity);
        mapView = new TTMapView(activity);
        activity.setContentView(mapView);
        mapView.onCreate(null);
        mapView.setOnAmapLogoVisibleChangedListener(amapLogoShown::add);
        mapView.setMapReadyListener(m -> map = m);
        // Polls up to 500 times at 10 ms, about five seconds, running queued main-looper work each
        // round until the ready listener has set map.
        for (int i = 0; i < 500 && map == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("the map never became ready", map);
        mapIf = new MapCommonInterfaceImp(activity, map);
        // The view gets the same interface object the tests drive, built only once the map exists.
        mapView.setMapInterface(mapIf);
    }

    @Test
    public void becomesReadyWithTheServedStyle() {
        assertNotNull(map.getStyle());
        // Ready means the style from the local stub address has loaded, with its POI, satellite
        // and traffic layers present.
        assertEquals("http://127.0.0.1:8102/style/", map.getStyle().getUri());
        for (String id : new String[]{"poi-hotel", "poi-tt_icon-city", "satellite-layer", "traffic-road"}) {
            assertNotNull(id, map.getStyle().getLayer(id));
        }
        assertEquals("dralabexDefault", mapIf.getStyleType());
    }

    @Test
    public void pinsAreAddedRemovedAndCleared() {
        mapIf.addPinMarker(39.9, 116.4);
        mapIf.addPinMarker(31.2, 121.5);
        // Each pin is its own style layer whose id ends in the pin's latitude and longitude, so
        // pins() finds them by id prefix.
        assertEquals(2, pins().size());
        // Each pin shows where it was put, not where the last one went.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9, 116.4), 10));
        PointF first = map.getProjection().toScreenLocation(new LatLng(39.9, 116.4));
        assertEquals(1, map.queryRenderedFeatures(first, "poi-marker-layer-39.9-116.4").size());
        mapIf.removePinMarker(39.9, 116.4);
        // Removing by coordinates drops only the layer of that pin.
        assertEquals(List.of("poi-marker-layer-31.2-121.5"), pins());
        mapIf.addPinMarker(22.3, 114.2);
        mapIf.clearPinMarker();
        // clearPinMarker removes every pin layer, including one added after a removal.
        assertTrue(pins().isEmpty());
    }

    @Test
    public void cameraFliesWhereAskedAndTheIdleMapChecksTheLogo() {
        mapIf.flyTo(31.23, 121.47, 12);
        // Advances the main looper clock by 500 ms so the fly animation finishes and the camera
        // goes idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        CameraPosition camera = map.getCameraPosition();
        assertEquals(31.23, camera.target.getLatitude(), 1e-9);
        assertEquals(121.47, camera.target.getLongitude(), 1e-9);
        assertEquals(12, mapIf.getZoom());
        // Above zoom 8 over the mainland the AMap logo shows, once the camera is idle.
        assertEquals(Boolean.TRUE, amapLogoShown.get(amapLogoShown.size() - 1));
    }

    @Test
    public void locationComponentFollowsTheUsersFix() {
        Location fix = new Location("gps");
        fix.setLatitude(39.91);
        fix.setLongitude(116.40);
        mapView.updateMyLocation(fix);
        // Before gotLocationPermission the fix is dropped, so the view keeps no last location.
        assertNull("no puck before the location permission", mapView.getLastLocation());

        mapView.gotLocationPermission();
        mapView.updateMyLocation(fix);
        // After permission, the very same Location object reaches Mapbox's location component, and
        // the component is switched on.
        assertSame(fix, map.getLocationComponent().getLastKnownLocation());
        assertTrue(map.getLocationComponent().isLocationComponentEnabled());
        mapView.setLocationComponentEnabled(false);
        assertFalse(map.getLocationComponent().isLocationComponentEnabled());
    }

    @Test
    public void tapOnAPoiReachesPoiHelper() {
        List<PoiInfo> tapped = new ArrayList<>();
        // As the map home does (FlutterViewController's POI click listener): features at the tap -> PoiHelper.
        mapIf.addOnMapClickListener(point -> {
            PoiInfo poi = PoiHelper.getPoi(activity, mapIf.getFeaturesAtPosition(point), point.getLatitude(), point.getLongitude());
            if (poi != null) {
                tapped.add(poi);
            }
            // Returning true only when a POI was found marks the click as handled.
            return poi != null;
        });
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.91, 116.40), 14));
        ShadowLooper.idleMainLooper();

        // These are the hotel feature's coordinates; the tap lands a few pixels off them, so a
        // near tap must still pick the POI.
        PointF hotel = map.getProjection().toScreenLocation(new LatLng(39.9087, 116.4109));
        tap(hotel.x + 3, hotel.y - 2);

        assertEquals(1, tapped.size());
        PoiInfo poi = tapped.get(0);
        // Id, names and coordinates come from the served feature, and PoiHelper classifies this
        // feature as type 3.
        assertEquals(200001, poi.getPoiId());
        assertEquals("北京饭店", poi.getCnName());
        assertEquals("Beijing Hotel", poi.getEnName());
        assertEquals(3, PoiHelper.getPoiType(poi));
        assertEquals(39.9087, poi.getLat(), 1e-9);
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart, form a single tap; both go to the inner
        // Mapbox MapView rather than the wrapper.
        mapView.getMapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.getMapView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private List<String> pins() {
        List<String> ids = new ArrayList<>();
        // Scans all layers of the style; pin layers are told apart only by their id prefix.
        for (Layer layer : map.getStyle().getLayers()) {
            if (layer.getId().startsWith("poi-marker-layer")) {
                ids.add(layer.getId());
            }
        }
        return ids;
    }
}
