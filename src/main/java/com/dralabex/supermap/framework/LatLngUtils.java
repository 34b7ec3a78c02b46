/*
 * Turns a screen rectangle on a map into geographic bounds. getLatLngBounds projects the
 * rectangle's center and four corners to LatLng, then uses bearing from the center to class each
 * corner as east (bearing ≥ 0) or west. On each side, the corner farthest from the center in
 * longitude, measured with getLongitudeSpan, becomes that side's edge. Latitude edges are the
 * plain extremes over the corners.
 */
package com.dralabex.supermap.framework;

import android.graphics.PointF;
import android.graphics.RectF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

public class LatLngUtils {

    /**
     * Eastward distance in degrees from lon2 to lon1: lon1 = 10 and lon2 = -20 give 30, while lon1
     * = -170 and lon2 = 170 give 360 - 340 = 20, the short way across the antimeridian. Equal
     * inputs give 360.
     */
    static double getLongitudeSpan(double lon1, double lon2) {
        double theta;
        theta = Math.abs(lon1 - lon2);
        if (lon1 > lon2) {
            return theta;
        } else {
            return 360 - theta;
        }
    }

    /**
     * Initial great-circle bearing from latLng1 to latLng2, in degrees between -180 and 180;
     * positive values point east of north and negative values west.
     */
    static double bearing(LatLng latLng1, LatLng latLng2) {
        double lon1 = degreesToRadians(latLng1.getLongitude());
        double lon2 = degreesToRadians(latLng2.getLongitude());
        double lat1 = degreesToRadians(latLng1.getLatitude());
        double lat2 = degreesToRadians(latLng2.getLatitude());

        double a = Math.sin(lon2 - lon1) * Math.cos(lat2);
        double b = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
        return radiansToDegrees(Math.atan2(a, b));
    }

    public static LatLngBounds getLatLngBounds(RectF rect, MapboxMap map) {
        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float buttom = rect.bottom;
        PointF center = new PointF(left + (right - left) / 2, top + (buttom - top) / 2);
        LatLng latLngCenter = map.getProjection().fromScreenLocation(center);
        LatLng latLngLeftTop = map.getProjection().fromScreenLocation(new PointF(left, top));
        LatLng latLngRightTop = map.getProjection().fromScreenLocation(new PointF(right, top));
        LatLng latLngRightBottom = map.getProjection().fromScreenLocation(new PointF(right, buttom));
        LatLng latLngLeftBottom = map.getProjection().fromScreenLocation(new PointF(left, buttom));

        double minLon = 0;
        double maxLon = 0;
        // Latitudes start at the opposite poles so the first corner sets both extremes.
        double minLat = 90;
        double maxLat = -90;
        double westSpan = 0;
        double eastSpan = 0;
        List<LatLng> latLngCornerList = new ArrayList<>();
        latLngCornerList.add(latLngRightTop);
        latLngCornerList.add(latLngRightBottom);
        latLngCornerList.add(latLngLeftBottom);
        latLngCornerList.add(latLngLeftTop);
        for (LatLng latLng : latLngCornerList) {
            double bearing = bearing(latLngCenter, latLng);
            if (bearing >= 0) {
                double span = getLongitudeSpan(latLng.getLongitude(), latLngCenter.getLongitude());
                if (span > eastSpan) {
                    eastSpan = span;
                    maxLon = latLng.getLongitude();
                }
            } else {
                // For western corners the span runs from the corner east to the center, so it
                // measures the westward distance.
                double span = getLongitudeSpan(latLngCenter.getLongitude(), latLng.getLongitude());
                if (span > westSpan) {
                    westSpan = span;
                    minLon = latLng.getLongitude();
                }
            }
            if (maxLat < latLng.getLatitude()) {
                maxLat = latLng.getLatitude();
            }
            if (minLat > latLng.getLatitude()) {
                minLat = latLng.getLatitude();
            }
        }
        VisibleRegion visibleRegion;
        // maxLon below minLon means the bounds cross the antimeridian; with minLon 170 and maxLon
        // -170 the east edge becomes 190, keeping the box 20 degrees wide.
        if (maxLon < minLon) {
            LatLngBounds latLngBounds = LatLngBounds.from(maxLat, maxLon + 360, minLat, minLon);
            visibleRegion = new VisibleRegion(latLngLeftTop, latLngRightTop, latLngLeftBottom, latLngRightBottom, latLngBounds);
        } else {
            LatLngBounds latLngBounds = LatLngBounds.from(maxLat, maxLon, minLat, minLon);
            visibleRegion = new VisibleRegion(latLngLeftTop, latLngRightTop, latLngLeftBottom, latLngRightBottom, latLngBounds);
        }
        return visibleRegion.latLngBounds;
    }

    static double degreesToRadians(double degrees) {
        // Java % keeps the sign of its left operand, so -450 becomes -90 and then -π/2.
        return degrees % 360.0 * Math.PI / 180.0;
    }

    static double radiansToDegrees(double radians) {
        return (radians % (2.0 * Math.PI)) * 180 / Math.PI;
    }
}
