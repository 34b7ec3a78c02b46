/*
 * Checks the location upload path. A page home screen opened by a link receives a job list from
 * Dart, which starts TrackxLocationService. Two simulated GPS fixes are then expected in the
 * upload that MapApi records, shifted into GCJ-02 and tagged with zone and cell. A second test
 * checks the time-zone offset LocationUtils reports. Both tests change the process-wide default
 * time zone and restore it in finally.
 */
package com.dralabex.supermap.trackx;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.dralabex.map.location.LocationUtils;
import com.dralabex.supermap.R;
import com.dralabex.supermap.zzc.ScreensTest;
import com.dralabex.supermap.zzc.ZZCFlutterPageHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import stubserver.MapApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackxLocationServiceTest {

    /**
     * Builds a GPS fix with 8 m accuracy; elapsed realtime is read from the shadow clock when the
     * fix is built.
     */
    private static android.location.Location fix(double lat, double lng, long time) {
        android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(8f);
        l.setTime(time);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void pageHomeLocationJobUploadsTheDeviceFixesInGcj02WithZoneAndCell() throws Exception {
        StubServer.start();
        TimeZone zone = TimeZone.getDefault();
        // Shanghai gives the UTC+8 offset expected on each uploaded fix.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            uploadsTheDeviceFixes();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void fixTimeZoneIsTheDevicesOffsetToday() {
        TimeZone zone = TimeZone.getDefault();
        // Singapore has been UTC+8 since 1982; in 1970 it was UTC+7:30.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        try {
            assertEquals(8, LocationUtils.INSTANCE.getTimeZone());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void uploadsTheDeviceFixes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted and the GPS and network providers enabled, so the
        // service can receive fixes.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager device = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        device.setLocationEnabled(true);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        GsmCellLocation cell = new GsmCellLocation();
        // The cell the fixes should carry: LAC 6170 and CID 41021, which come back as strings.
        cell.setLacAndCid(6170, 41021);
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
        // Counting the uploads first means this test's upload is found at index uploadsBefore even
        // if earlier uploads exist.
        int uploadsBefore = MapApi.uploads().size();

        // The page home, opened by the app's link, starts a location job from Dart.
        ZZCFlutterPageHomeActivity home = ScreensTest.open(ZZCFlutterPageHomeActivity.class, "https://maps.example/c/p/10000002/t/1");
        long now = System.currentTimeMillis();
        ScreensTest.engine(home.findViewById(R.id.home_flutter_view)).getDartExecutor().callFromDart("com.dralabex.supermap/framework/page", "updateLocationJobList",
                Collections.singletonList(Map.of("id", "order-1", "startTime", (int) (now / 1000) - 60, "endTime", (int) (now / 1000) + 3600)));
        Intent start = null;
        // Polls up to 200 times with 20 ms sleeps for the service start that the job triggers.
        for (int i = 0; i < 200 && start == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            start = Shadows.shadowOf(app).getNextStartedService();
        }
        // The recorded intent is fed to a service built by Robolectric, because the shadow only
        // records the start and does not run the service.
        Robolectric.buildService(TrackxLocationService.class, start).create().startCommand(0, 1);

        // Two GPS fixes (WGS-84) in Shanghai.
        device.simulateLocation(fix(31.2304, 121.4737, now));
        // The looper moves on 15 s between the fixes, matching the 15 s gap between their times.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        device.simulateLocation(fix(31.2310, 121.4741, now + 15_000));
        ShadowLooper.idleMainLooper();

        List<MapApi.Upload> uploads = MapApi.uploads();
        // The upload arrives off the main thread, so the list is polled up to 200 times, 50 ms
        // apart.
        for (int i = 0; i < 200 && uploads.size() == uploadsBefore; i++) {
            Thread.sleep(50);
            uploads = MapApi.uploads();
        }
        MapApi.Upload upload = uploads.get(uploadsBefore);
        // The file is named from the first and last fix times in seconds: now = 5,000,123 ms gives
        // "5000_5015.log".
        assertEquals(now / 1000 + "_" + (now / 1000 + 15) + ".log", upload.fileName);
        assertEquals(2, upload.fixes.size());
        // Each fix shifted once into GCJ-02, the datum of the maps of China.
        assertEquals(31.228458, upload.fixes.get(0).lat, 1e-6);
        assertEquals(121.478223, upload.fixes.get(0).lng, 1e-6);
        assertEquals(31.229057, upload.fixes.get(1).lat, 1e-6);
        assertEquals(121.478622, upload.fixes.get(1).lng, 1e-6);
        // The device's time zone (UTC+8) and cell go with each fix.
        assertEquals(8, upload.fixes.get(0).tz);
        assertEquals("41021", upload.fixes.get(0).cid);
        assertEquals("6170", upload.fixes.get(0).lac);
    }
}
