/* Stand-in for the Mapbox Maps SDK's CameraUpdateFactory: the camera moves the code asks for. Bounds are fitted
   to the map view's size in web-mercator pixels (512 px tiles), as the SDK does. */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Projection;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return map -> merge(map.getCameraPosition(), cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).build();
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).zoom(zoom).build();
    }

    public static CameraUpdate zoomTo(double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(zoom).build();
    }

    public static CameraUpdate zoomIn() {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(map.getCameraPosition().zoom + 1).build();
    }

    public static CameraUpdate zoomOut() {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(map.getCameraPosition().zoom - 1).build();
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        return map -> {
            Projection projection = map.getProjection();
            double west = Projection.mercatorX(bounds.getLonWest());
            double east = Projection.mercatorX(bounds.getLonEast());
            double north = Projection.mercatorY(bounds.getLatNorth());
            double south = Projection.mercatorY(bounds.getLatSouth());
            double width = Math.max(1, projection.getWidth() - paddingLeft - paddingRight);
            double height = Math.max(1, projection.getHeight() - paddingTop - paddingBottom);
            double zoom = Math.min(log2(width / (Projection.TILE_SIZE * Math.max(east - west, 1e-12))),
                    log2(height / (Projection.TILE_SIZE * Math.max(south - north, 1e-12))));
            double scale = Projection.TILE_SIZE * Math.pow(2, zoom);
            // The bounds' centre sits at the centre of the padded frame.
            double cx = (west + east) / 2 - (paddingLeft - paddingRight) / 2.0 / scale;
            double cy = (north + south) / 2 - (paddingTop - paddingBottom) / 2.0 / scale;
            return new CameraPosition.Builder(map.getCameraPosition())
                    .target(Projection.unproject(cx, cy)).zoom(zoom).build();
        };
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static CameraPosition merge(CameraPosition current, CameraPosition wanted) {
        CameraPosition.Builder b = new CameraPosition.Builder(current);
        if (wanted.target != null) {
            b.target(wanted.target);
        }
        if (wanted.zoom >= 0) {
            b.zoom(wanted.zoom);
        }
        if (wanted.tilt >= 0) {
            b.tilt(wanted.tilt);
        }
        if (wanted.bearing >= 0) {
            b.bearing(wanted.bearing);
        }
        return b.build();
    }
}
