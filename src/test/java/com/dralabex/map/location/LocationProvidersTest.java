/*
 * Checks that both location back ends feed fixes into LocationManager. Each test enables the
 * Robolectric location service and wraps one provider in a LocationManager whose listener appends
 * every update to fixes. It then starts the manager, pushes simulated GPS fixes and reads what
 * arrived. The native test also checks that stopping cuts off later fixes. The AMap test loops,
 * because that SDK asks for fixes on its own thread.
 */
package com.dralabex.map.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import com.amap.api.location.AMapLocationClientOption;
import com.dralabex.map.location.amap.AmapLocationProvider;
import com.dralabex.map.location.natives.NativeLocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A fix of the device's location manager reaches LocationManager's listener through each provider. */
@RunWith(RobolectricTestRunner.class)
public class LocationProvidersTest {

    /**
     * Updates are kept in arrival order; JUnit makes a fresh test instance per test, so the list
     * starts empty each time.
     */
    private final List<Location> fixes = new ArrayList<>();

    private LocationManager managerWith(LocationProvider provider) {
        LocationManager manager = new LocationManager();
        // Only position updates are recorded; GPS state changes are ignored.
        manager.setOnLocationChangeListener(new OnLocationChangeListener() {
            @Override
            public void onLocationUpdate(Location location) {
                fixes.add(location);
            }

            @Override
            public void onGpsStateChange(String provider, boolean enable) {
            }
        });
        manager.addProvider(provider);
        return manager;
    }

    private static ShadowLocationManager deviceLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the system service is fetched, so the
        // providers can register for updates.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = Shadows.shadowOf(lm);
        // Location is switched on as a whole, and for the GPS and network providers, so a provider
        // that asks for either source finds it enabled.
        shadow.setLocationEnabled(true);
        shadow.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadow.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        return shadow;
    }

    private static android.location.Location fix(String provider, double lat, double lng) {
        android.location.Location l = new android.location.Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(8f);
        // Wall time and elapsed realtime come from the current clocks, so each fix is stamped at
        // the moment it is built.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void nativeProviderHandsOnDeviceFix() {
        ShadowLocationManager device = deviceLocation();
        LocationManager manager = managerWith(new NativeLocationProvider(RuntimeEnvironment.getApplication()));
        manager.start(1000, true, true);

        device.simulateLocation(fix(android.location.LocationManager.GPS_PROVIDER, 31.23, 121.47));
        // Runs the queued main-looper work, so the fix reaches the listener before the asserts.
        ShadowLooper.idleMainLooper();

        assertEquals(1, fixes.size());
        assertEquals(31.23, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(121.47, fixes.get(0).getLongitude(), 1e-9);
        // The manager keeps the very object it passed to the listener as its current location.
        assertSame(fixes.get(0), manager.getCurrentLocation());

        manager.stop();
        // After stop, a fix at (1, 1) must not reach the listener, so the count stays at one.
        device.simulateLocation(fix(android.location.LocationManager.GPS_PROVIDER, 1, 1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, fixes.size());
    }

    @Test
    public void amapProviderHandsOnDeviceFix() throws Exception {
        ShadowLocationManager device = deviceLocation();
        AMapLocationClientOption options = new AMapLocationClientOption();
        options.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        // Robolectric's fixes come with no satellites, which AMap takes for a mock location.
        options.setMockEnable(true);
        LocationManager manager = managerWith(new AmapLocationProvider(RuntimeEnvironment.getApplication(), 0, -1, options, false));
        manager.start(1000, true, true);

        // AMap's GPS thread asks for a fix each 900 ms: the device's clock moves on a second at a time.
        for (int i = 0; i < 50 && fixes.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            device.simulateLocation(fix(android.location.LocationManager.GPS_PROVIDER, -38.662876, 143.104828));
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        manager.stop();

        // The last fix stays available as the current location after stop.
        assertNotNull(manager.getCurrentLocation());
        Location got = fixes.get(0);
        assertEquals(-38.662876, got.getLatitude(), 1e-6);
        assertEquals(143.104828, got.getLongitude(), 1e-6);
        // The fix is tagged as coming from the AMap back end.
        assertEquals(LibType.AMAP, got.getLibType());
    }
}
