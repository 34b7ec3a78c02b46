/*
 * Exercises LocationService's job table and its fix recording on a Room database. Jobs with start
 * and end times in seconds are written, listed and deleted through the companion helpers. A
 * started service then stores an incoming fix only while some job's window covers the current
 * time. Every database call runs on one worker thread, and stored fixes are polled for rather than
 * read once.
 */
package com.dralabex.map.location.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dralabex.map.location.Location;
import com.dralabex.map.location.service.db.LocationDB;
import com.dralabex.map.location.service.db.LocationDBEntity;
import com.dralabex.map.location.service.db.LocationJobEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /** A location service as an app declares one. */
    public static class TripLocationService extends LocationService {
        @Override
        public String getServiceName() {
            return "trip";
        }

        @Override
        public String getProcessName() {
            return null;
        }
    }

    /**
     * A single thread, so database calls run one at a time in the order they are submitted.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    /** Room refuses the main thread: database calls go through a worker, as the app's IOThread does. */
    private <T> T onIo(Callable<T> call) throws Exception {
        // get() blocks the test until the call ends and rethrows any failure wrapped in an
        // ExecutionException.
        return io.submit(call).get();
    }

    private static List<String> ids(List<LocationJobEntity> jobs) {
        List<String> ids = new ArrayList<>();
        for (LocationJobEntity job : jobs) {
            ids.add(job.getId());
        }
        // Sorting in natural order makes the comparison independent of the order in which the DAO
        // returns rows.
        ids.sort(null);
        return ids;
    }

    /**
     * Reads up to 100 times, 20 ms apart, and stops early once count rows exist; otherwise it
     * returns the last list read. For example, waitForFixes(db, 2) with one stored row waits about
     * two seconds, then returns that one row.
     */
    private List<LocationDBEntity> waitForFixes(LocationDB db, int count) throws Exception {
        List<LocationDBEntity> fixes = null;
        for (int i = 0; i < 100; i++) {
            fixes = onIo(() -> db.locationDao().list());
            if (fixes.size() >= count) {
                break;
            }
            Thread.sleep(20);
        }
        return fixes;
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setSpeed(3.5f);
        l.setAccuracy(6f);
        // A fixed time in milliseconds, so the stored value can be compared exactly.
        l.setTime(1_700_000_000_000L);
        l.setBssId("aa:bb");
        return l;
    }

    @Test
    public void jobsAreSavedListedDeletedAndFixesRecordedWhileOneRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A trace report was just sent, so none goes out while this test records fixes.
        LocationServiceConfig config = new LocationServiceConfig();
        config.setLastReportDate(System.currentTimeMillis());
        ConfigUtil.INSTANCE.saveConfig(app, config);
        LocationDB db = LocationService.Companion.initLocationDB(app);
        onIo(() -> {
            db.locationDao().clear();
            return null;
        });
        // Seconds since the epoch: order-1 runs from 60 s ago to an hour ahead, so it covers now;
        // order-2 runs from two hours ahead to now + 9000.
        int now = (int) (System.currentTimeMillis() / 1000);
        onIo(() -> {
            LocationService.Companion.updateLocationJobs(db, Arrays.asList(
                    new LocationJobEntity("order-1", now - 60, now + 3600),
                    new LocationJobEntity("order-2", now + 7200, now + 9000)));
            return null;
        });
        assertEquals(Arrays.asList("order-1", "order-2"), ids(onIo(() -> db.locationJobDao().list())));

        TripLocationService service = Robolectric.buildService(TripLocationService.class).create().startCommand(0, 1).get();
        // order-1's window covers now, so this fix is stored.
        service.onLocationUpdate(fix(31.2304, 121.4737));
        List<LocationDBEntity> fixes = waitForFixes(db, 1);
        assertEquals(1, fixes.size());
        assertEquals(31.2304, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(121.4737, fixes.get(0).getLongitude(), 1e-9);
        assertEquals(3.5f, fixes.get(0).getSpeed(), 0f);
        assertEquals(1_700_000_000_000L, fixes.get(0).getTime());
        assertEquals("aa:bb", fixes.get(0).getBssId());

        onIo(() -> {
            LocationService.Companion.deleteLocationJob(db, "order-1");
            return null;
        });
        assertEquals(Arrays.asList("order-2"), ids(onIo(() -> db.locationJobDao().list())));

        // No job runs now: the next fix is not recorded.
        service.onLocationUpdate(fix(31.0, 121.0));
        Thread.sleep(200);
        // Waits the full polling time for a second row; getting only one shows the fix was
        // dropped.
        assertEquals(1, waitForFixes(db, 2).size());

        onIo(() -> {
            // Moves order-2's window to now − 10 … now + 10, which covers the present, so
            // recording resumes.
            LocationService.Companion.updateLocationJob(db, "order-2", now - 10, now + 10);
            return null;
        });
        service.onLocationUpdate(fix(30.0, 120.0));
        assertEquals(2, waitForFixes(db, 2).size());
        service.onDestroy();
    }
}
