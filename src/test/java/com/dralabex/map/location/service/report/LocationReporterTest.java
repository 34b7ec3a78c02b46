/*
 * Checks that LocationReporter uploads saved fixes to the stub map server. Each test writes a
 * config through ConfigUtil, puts two rows in the location table and calls reportLocations. It
 * then reads the uploads the stub recorded after a captured index. The first test expects one
 * upload for its device with both fixes in order, then the rows gone and a report date stored. The
 * second sets the last report a minute back and expects no matching upload and both rows kept.
 */
package com.dralabex.map.location.service.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dralabex.map.location.service.ConfigUtil;
import com.dralabex.map.location.service.LocationService;
import com.dralabex.map.location.service.LocationServiceConfig;
import com.dralabex.map.location.service.db.LocationDB;
import com.dralabex.map.location.service.db.LocationDBEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.MapApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocationReporterTest {

    /**
     * One worker thread runs all Room calls, in order, off the test thread.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    private <T> T onIo(Callable<T> call) throws Exception {
        return io.submit(call).get();
    }

    /**
     * All rows share speed 2.5, accuracy 10, time zone 8, cid and lac; only the position, the time
     * in ms and the BSS id vary.
     */
    private static LocationDBEntity row(double lat, double lng, long timeMs, String bss) {
        LocationDBEntity e = new LocationDBEntity();
        e.setLatitude(lat);
        e.setLongitude(lng);
        e.setSpeed(2.5f);
        e.setAccuracy(10f);
        e.setTimeZone(8);
        e.setTime(timeMs);
        e.setBssId(bss);
        e.setCid("4113");
        e.setLac("9");
        return e;
    }

    /** Uploads received since index from, of the device given (any device for null). */
    private static List<MapApi.Upload> uploadsOf(String muid, int from) {
        // Entries before from are skipped; for example, with from = 3 and five uploads recorded,
        // only entries 3 and 4 are checked.
        List<MapApi.Upload> all = MapApi.uploads();
        List<MapApi.Upload> out = new java.util.ArrayList<>();
        for (MapApi.Upload u : all.subList(from, all.size())) {
            if (muid == null || muid.equals(u.muid)) {
                out.add(u);
            }
        }
        return out;
    }

    @Test
    public void savedFixesAreUploadedDecodedByTheServerAndRemoved() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        LocationServiceConfig config = new LocationServiceConfig();
        config.setMuid("device-42");
        config.setAppType("4");
        config.setTestUserId("user-7");
        config.setDelUploadedLocations(true);
        config.setUserAgent("trace-test");
        ConfigUtil.INSTANCE.saveConfig(app, config);
        LocationReporter.INSTANCE.setService(null);
        LocationDB db = LocationService.Companion.initLocationDB(app);
        onIo(() -> {
            db.locationDao().clear();
            db.locationDao().insert(row(31.2304, 121.4737, 1_700_000_000_000L, "aa:bb"));
            db.locationDao().insert(row(31.2310, 121.4741, 1_700_000_015_000L, "cc:dd"));
            return null;
        });
        // Taken before the report, so the filter sees only uploads made after this point.
        int before = MapApi.uploads().size();

        LocationReporter.INSTANCE.reportLocations(app, db);

        // Waits up to 200 × 50 ms, about ten seconds, for the first upload from device-42.
        for (int i = 0; i < 200 && uploadsOf("device-42", before).isEmpty(); i++) {
            Thread.sleep(50);
        }
        List<MapApi.Upload> uploads = uploadsOf("device-42", before);
        assertEquals(1, uploads.size());
        MapApi.Upload up = uploads.get(0);
        assertEquals("user-7", up.userid);
        assertEquals("device-42", up.muid);
        // The name joins the first and last fix times in seconds: 1_700_000_000_000 ms gives
        // 1700000000 and 1_700_000_015_000 ms gives 1700000015.
        assertEquals("1700000000_1700000015.log", up.fileName);
        assertEquals("device-42", up.dataMuid);
        assertEquals(2, up.fixes.size());
        assertEquals(31.2304, up.fixes.get(0).lat, 1e-9);
        assertEquals(121.4741, up.fixes.get(1).lng, 1e-9);
        assertEquals(2.5, up.fixes.get(0).sp, 1e-9);
        // Times arrive in seconds, while the rows hold milliseconds.
        assertEquals(1_700_000_015, up.fixes.get(1).ts);
        assertEquals("cc:dd", up.fixes.get(1).bss);
        assertEquals(8, up.fixes.get(0).tz);

        // Accepted: the rows go and the report date is kept.
        List<LocationDBEntity> left = null;
        // The deletion and the saved date may land after the upload, so this polls up to 100 × 50
        // ms until both hold.
        for (int i = 0; i < 100; i++) {
            left = onIo(() -> db.locationDao().list());
            if (left.isEmpty() && ConfigUtil.INSTANCE.loadConfig(app).getLastReportDate() > 0) {
                break;
            }
            Thread.sleep(50);
        }
        assertTrue(left.isEmpty());
        assertTrue(ConfigUtil.INSTANCE.loadConfig(app).getLastReportDate() > 0);
    }

    @Test
    public void aSecondReportWithinTheIntervalSendsNothing() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        LocationServiceConfig config = new LocationServiceConfig();
        config.setMuid("device-43");
        config.setTestUserId("user-8");
        // A report a minute ago, which the test's name places inside the reporting interval, so
        // this call is expected to send nothing.
        config.setLastReportDate(System.currentTimeMillis() - 60_000);
        ConfigUtil.INSTANCE.saveConfig(app, config);
        LocationDB db = LocationService.Companion.initLocationDB(app);
        onIo(() -> {
            db.locationDao().clear();
            db.locationDao().insert(row(1, 1, 1_000L, "x"));
            db.locationDao().insert(row(2, 2, 2_000L, "y"));
            return null;
        });
        int before = MapApi.uploads().size();

        LocationReporter.INSTANCE.reportLocations(app, db);
        // A fixed wait, since nothing should arrive and there is no event to poll for.
        Thread.sleep(1000);

        // A null muid matches any device; the check looks for an upload with exactly these two
        // fixes, the first at latitude 1.0.
        assertTrue(uploadsOf(null, before).stream().noneMatch(u -> u.fixes.size() == 2 && u.fixes.get(0).lat == 1.0));
        assertEquals(2, onIo(() -> db.locationDao().list()).size());
    }
}
