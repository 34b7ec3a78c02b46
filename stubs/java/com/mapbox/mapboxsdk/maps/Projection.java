/* Stand-in for the Mapbox Maps SDK's Projection: screen pixels <-> LatLng on a north-up, untilted web-mercator
   map (512 px tiles) centred on the camera target, over the map view's current size. */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public class Projection {
    public static final double TILE_SIZE = 512;
    private static final double MAX_LAT = 85.051128779806;

    private final MapboxMap map;
    private final MapView view;

    Projection(MapboxMap map, MapView view) {
        this.map = map;
        this.view = view;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = TILE_SIZE * Math.pow(2, camera.zoom);
        double x = (mercatorX(latLng.getLongitude()) - mercatorX(camera.target.getLongitude())) * scale + getWidth() / 2.0;
        double y = (mercatorY(latLng.getLatitude()) - mercatorY(camera.target.getLatitude())) * scale + getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = TILE_SIZE * Math.pow(2, camera.zoom);
        double x = mercatorX(camera.target.getLongitude()) + (point.x - getWidth() / 2.0) / scale;
        double y = mercatorY(camera.target.getLatitude()) + (point.y - getHeight() / 2.0) / scale;
        return unproject(x, y);
    }

    public VisibleRegion getVisibleRegion() {
        float w = getWidth();
        float h = getHeight();
        LatLng farLeft = fromScreenLocation(new PointF(0, 0));
        LatLng farRight = fromScreenLocation(new PointF(w, 0));
        LatLng nearLeft = fromScreenLocation(new PointF(0, h));
        LatLng nearRight = fromScreenLocation(new PointF(w, h));
        return new VisibleRegion(farLeft, farRight, nearLeft, nearRight, LatLngBounds.from(
                farLeft.getLatitude(), farRight.getLongitude(), nearLeft.getLatitude(), nearLeft.getLongitude()));
    }

    /** Stand-in plumbing: the map view's size in pixels. */
    public int getWidth() {
        return view.getWidth();
    }

    public int getHeight() {
        return view.getHeight();
    }

    /** Stand-in plumbing: web-mercator x in [0, 1] of a longitude. */
    public static double mercatorX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    /** Stand-in plumbing: web-mercator y in [0, 1] (north at 0) of a latitude. */
    public static double mercatorY(double lat) {
        double phi = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
    }

    /** Stand-in plumbing: the LatLng of a web-mercator point. */
    public static LatLng unproject(double x, double y) {
        double lng = x * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)), lng);
    }
}
