/*
 * Spherical helpers that turn a screen rectangle on a Mapbox map into a LatLngBounds.
 * getLatLngBounds projects the rectangle's centre and corners to coordinates and uses bearing from
 * the centre to sort each corner to the east or west side. It then measures each side's longitude
 * span with getLongitudeSpan, keeps the farthest corner, and shifts the east edge by 360 when the
 * box crosses the 180th meridian.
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

public class MapUtils {

    static double degreesToRadians(double degrees) {
        // Reduces modulo 360 first, keeping the sign: 370 becomes 10, about 0.1745 rad, and -370
        // becomes -10.
        return ((degrees % 360) * Math.PI) / 180.0;
    }

    static double radiansToDegrees(double radians) {
        // Reduces modulo 2π first, so results fall strictly between -360 and 360.
        return ((radians % (2 * Math.PI)) * 180.0) / Math.PI;
    }

    static double getLongitudeSpan(double longitudinalCoordinate1, double longitudinalCoordinate2) {
        // Eastward span from the second longitude to the first: (-170, 170) gives 360 - 340 = 20,
        // (170, -170) gives 340, and equal inputs give 360.
        double span = Math.abs(longitudinalCoordinate1 - longitudinalCoordinate2);
        if (longitudinalCoordinate1 > longitudinalCoordinate2) {
            return span;
        } else {
            return 360.0 - span;
        }
    }

    static double bearing(LatLng startPoint, LatLng endPoint) {
        double startLng = degreesToRadians(startPoint.getLongitude());
        double endLng = degreesToRadians(endPoint.getLongitude());
        double startLat = degreesToRadians(startPoint.getLatitude());
        double endLat = degreesToRadians(endPoint.getLatitude());
        // Initial great-circle bearing; atan2 yields a value in (-180, 180], positive east of
        // north, e.g. due east is 90 and due west -90.
        double dPhi = endLng - startLng;
        return radiansToDegrees(Math.atan2(Math.sin(dPhi) * Math.cos(endLat),
                Math.cos(startLat) * Math.sin(endLat) - Math.sin(startLat) * Math.cos(endLat) * Math.cos(dPhi)));
    }

    /**
     * 根据输入的屏幕坐标，生成对应的经纬度区域
     * 处理跨180经线的情况：
     * 1.需要遍历一下屏幕边框的坐标，按照中心点方位角（相对正北）来区分左右相邻角的坐标
     * 2.遍历的过程中需要算出，东西两边离中心最远的经度，以及最大和最小纬度，如果东边的经度小于西边的经度，则认为跨过了180经线
     * 3.根据上述跨180经线的计算结果，把东边的经度+360度，再构建一个LatLonBounds
     * 4.如果没有跨180经线，直接使用算出的经纬度构建一个LatLonBounds
     *
     * @param rect 框选区域在屏幕的坐标
     * @param map  地图控制器
     * @return 经纬度区域
     */
    public static LatLngBounds getLatLngBounds(RectF rect, MapboxMap map) {
        // 屏幕的四个角坐标
        float left = rect.left, right = rect.right, top = rect.top, bottom = rect.bottom;
        // 屏幕中点坐标
        PointF middle = new PointF((right - left) / 2 + left, (bottom - top) / 2 + top);
        LatLng middleLatLng = map.getProjection().fromScreenLocation(middle);
        LatLng topLeftPoint = map.getProjection().fromScreenLocation(new PointF(left, top));
        LatLng topRightPoint = map.getProjection().fromScreenLocation(new PointF(right, top));
        LatLng bottomRightPoint = map.getProjection().fromScreenLocation(new PointF(right, bottom));
        LatLng bottomLeftPoint = map.getProjection().fromScreenLocation(new PointF(left, bottom));

        // maxGap1 and longitude1 track the farthest east-side corner, maxGap2 and longitude2 the
        // farthest west-side one; a longitude stays 0 if no corner lands on its side.
        double maxGap2 = 0.0, maxGap1 = 0.0, maxLatitude = -90.0, minLatitude = 90.0;
        double longitude1 = 0.0, longitude2 = 0.0;

        //遍历四个角的坐标，从方位角角度分析出左右上下四个角坐标
        List<LatLng> latLngList = new ArrayList<LatLng>();
        latLngList.add(topRightPoint);
        latLngList.add(bottomRightPoint);
        latLngList.add(bottomLeftPoint);
        latLngList.add(topLeftPoint);

        for (LatLng latLng : latLngList) {
            double bearing = bearing(middleLatLng, latLng);
            // Bearings of 0 and above count as the east side, with the span measured eastward from
            // the centre; the rest use the span westward from the centre.
            if (bearing >= 0) {
                double gap = getLongitudeSpan(latLng.getLongitude(), middleLatLng.getLongitude());
                if (gap > maxGap1) {
                    maxGap1 = gap;
                    longitude1 = latLng.getLongitude();
                }
            } else {
                double gap = getLongitudeSpan(middleLatLng.getLongitude(), latLng.getLongitude());
                if (gap > maxGap2) {
                    maxGap2 = gap;
                    longitude2 = latLng.getLongitude();
                }
            }
            if (maxLatitude < latLng.getLatitude()) {
                maxLatitude = latLng.getLatitude();
            }

            if (minLatitude > latLng.getLatitude()) {
                minLatitude = latLng.getLatitude();
            }
        }
        // West above east means the box wraps the 180th meridian, e.g. west 170 and east -170;
        // east becomes 190 so the bounds stay contiguous.
        if (longitude2 > longitude1) {//跨经度180
            // LatLngBounds.from takes north, east, south, west, and only the bounds of the built
            // VisibleRegion are returned.
            VisibleRegion mapbox = new VisibleRegion(topLeftPoint, topRightPoint, bottomLeftPoint, bottomRightPoint,
                    LatLngBounds.from(maxLatitude, longitude1 + 360, minLatitude, longitude2));
            return mapbox.latLngBounds;
        } else {
            VisibleRegion mapbox = new VisibleRegion(topLeftPoint, topRightPoint, bottomLeftPoint, bottomRightPoint,
                    LatLngBounds.from(maxLatitude, longitude1, minLatitude, longitude2));
            return mapbox.latLngBounds;
        }

    }
}
