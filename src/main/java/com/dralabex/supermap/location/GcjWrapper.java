package com.dralabex.supermap.location;

import com.dralabex.map.location.Location;
import com.dralabex.map.location.OnLocationChangeListener;

/**
 * Hands each fix on to the wrapped listener in GCJ-02 coordinates, as TrackxLocationService does.
 * Fixes already in GCJ-02 (the AMap provider marks them so in coordType) pass unchanged.
 */
public class GcjWrapper implements OnLocationChangeListener {
    private static final String GCJ02 = "GCJ02";
    private final OnLocationChangeListener listener;

    public GcjWrapper(OnLocationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLocationUpdate(Location location) {
        if (location != null && !GCJ02.equalsIgnoreCase(location.getCoordType())) {
            CoordConv.LatLng gcj = CoordConv.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
            location.setLatitude(gcj.lat);
            location.setLongitude(gcj.lng);
            location.setCoordType(GCJ02);
        }
        listener.onLocationUpdate(location);
    }

    @Override
    public void onGpsStateChange(String provider, boolean enable) {
        listener.onGpsStateChange(provider, enable);
    }
}
