package com.dralabex.supermap.trackx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralabex.map.location.Location;
import com.dralabex.map.location.service.LocationService;
import com.dralabex.map.location.service.db.LocationDB;
import com.dralabex.map.location.service.db.LocationDBEntity;
import com.dralabex.supermap.location.CoordConv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class TrackxLocationServiceTest {

    private static List<LocationDBEntity> rows(LocationDB db) throws Exception {
        // Room refuses queries on the main thread.
        return Executors.newSingleThreadExecutor().submit(() -> db.locationDao().list()).get();
    }

    @Test
    public void recordsFixesInGcj02WhileALocationJobRuns() throws Exception {
        TrackxLocationService service = Robolectric.buildService(TrackxLocationService.class).create().get();
        LocationDB db = LocationService.Companion.initLocationDB(service);
        int now = (int) (System.currentTimeMillis() / 1000);

        Executors.newSingleThreadExecutor().submit(() ->
                LocationService.Companion.updateLocationJob(db, "job-1", now - 60, now + 3600)).get();
        Location fix = new Location("gps");
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        service.onLocationUpdate(fix);

        List<LocationDBEntity> saved = rows(db);
        for (int i = 0; i < 100 && saved.isEmpty(); i++) {
            Thread.sleep(50);
            saved = rows(db);
        }
        assertEquals(1, saved.size());
        CoordConv.LatLng gcj = CoordConv.gps84_To_Gcj02(31.2304, 121.4737);
        assertEquals(gcj.lat, saved.get(0).getLatitude(), 1e-9);
        assertEquals(gcj.lng, saved.get(0).getLongitude(), 1e-9);
        // GCJ-02 shifts Shanghai by a few hundred metres.
        assertTrue(Math.abs(saved.get(0).getLongitude() - 121.4737) > 0.002);
    }
}
