/*
 * Immutable value for one map POI, filled by PoiHelper.getPoi from the point feature nearest to a
 * tap.
 */
package com.dralabex.sdk;

import com.mapbox.geojson.Feature;

/**
 * A POI of the map's POI layers, read from its feature (see util.PoiHelper).
 */
public class PoiInfo {
    /**
     * The source feature, kept so callers can read properties that are not copied into the fields
     * below.
     */
    private final Feature feature;
    private final int poiId;
    /**
     * Taken from name_zh, else from name; null when the feature has neither.
     */
    private final String cnName;
    private final String enName;
    /**
     * The feature point's own coordinates, not the tapped location.
     */
    private final double lat;
    private final double lng;
    /**
     * Looked up in PoiCategoryConfig by the feature's class; 0 when the class is unknown or
     * missing.
     */
    private final int poiType;

    public PoiInfo(Feature feature, int poiId, String cnName, String enName, double lat, double lng, int poiType) {
        this.feature = feature;
        this.poiId = poiId;
        this.cnName = cnName;
        this.enName = enName;
        this.lat = lat;
        this.lng = lng;
        this.poiType = poiType;
    }

    public Feature getFeature() {
        return feature;
    }

    public int getPoiId() {
        return poiId;
    }

    public String getCnName() {
        return cnName;
    }

    public String getEnName() {
        return enName;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getPoiType() {
        return poiType;
    }
}
