package com.dralabex.sdk.util;

import android.content.Context;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.dralabex.sdk.PoiCategoryConfig;
import com.dralabex.sdk.PoiInfo;

import java.util.List;

/**
 * Finds the POI the user tapped among the map features at the tap.
 */
public class PoiHelper {

    /**
     * The POI (a point feature with a "poi_id") nearest to the tapped lat/lng, or null. Its
     * names come from "name_zh" (else "name") and "name_en", its type from its "class".
     */
    public static PoiInfo getPoi(Context context, List<Feature> features, double lat, double lng) {
        if (features == null) {
            return null;
        }
        PoiCategoryConfig config = PoiCategoryConfig.getInstance(context);
        PoiInfo nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Feature feature : features) {
            if (!(feature.geometry() instanceof Point) || !feature.hasNonNullValueForProperty("poi_id")) {
                continue;
            }
            Point point = (Point) feature.geometry();
            double dLat = point.latitude() - lat;
            double dLng = (point.longitude() - lng) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                String cnName = feature.hasNonNullValueForProperty("name_zh")
                        ? feature.getStringProperty("name_zh") : string(feature, "name");
                nearest = new PoiInfo(feature, feature.getNumberProperty("poi_id").intValue(), cnName,
                        string(feature, "name_en"), point.latitude(), point.longitude(),
                        config.getPoiType(string(feature, "class")));
            }
        }
        return nearest;
    }

    /** 1 attraction, 3 hotel (see PoiCategoryConfig); 0 for others. */
    public static int getPoiType(PoiInfo poi) {
        return poi.getPoiType();
    }

    private static String string(Feature feature, String key) {
        return feature.hasNonNullValueForProperty(key) ? feature.getStringProperty(key) : null;
    }
}
