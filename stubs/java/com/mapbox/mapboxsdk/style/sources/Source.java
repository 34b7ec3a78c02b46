/* Stand-in for the Mapbox Maps SDK's Source: a data source of the style, by id. */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;

import java.util.Collections;
import java.util.List;

public abstract class Source {
    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Stand-in plumbing: the features the source holds in memory (only GeoJSON sources hold any). */
    public List<Feature> getFeatures() {
        return Collections.emptyList();
    }
}
