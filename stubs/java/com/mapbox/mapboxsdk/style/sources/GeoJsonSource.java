/* Stand-in for the Mapbox Maps SDK's GeoJsonSource: holds its features in memory (what the map would render and
   MapboxMap.queryRenderedFeatures finds). */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {
    private volatile List<Feature> features = Collections.emptyList();

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, Geometry geometry) {
        super(id);
        setGeoJson(geometry);
    }

    public GeoJsonSource(String id, Feature feature) {
        super(id);
        setGeoJson(feature);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public void setGeoJson(Geometry geometry) {
        features = Collections.singletonList(Feature.fromGeometry(geometry));
    }

    public void setGeoJson(Feature feature) {
        features = Collections.singletonList(feature);
    }

    /**
     * The features are replaced at once on the caller's thread, whereas the SDK parses GeoJSON it
     * is given off the main thread, so its update arrives later.
     */
    public void setGeoJson(FeatureCollection collection) {
        List<Feature> list = collection.features();
        features = list != null ? Collections.unmodifiableList(new ArrayList<>(list)) : Collections.emptyList();
    }

    @Override
    public List<Feature> getFeatures() {
        return features;
    }
}
