/* Stand-in for the Mapbox Maps SDK's VectorSource: keeps its URL/tiles; no tile is fetched or decoded, so it
   holds no features. */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.List;

public class VectorSource extends Source {
    private final String url;
    private final TileSet tileSet;

    public VectorSource(String id, String url) {
        super(id);
        this.url = url;
        this.tileSet = null;
    }

    public VectorSource(String id, TileSet tileSet) {
        super(id);
        this.url = null;
        this.tileSet = tileSet;
    }

    public String getUrl() {
        return url;
    }

    public List<Feature> querySourceFeatures(String[] sourceLayerIds, Expression filter) {
        return new ArrayList<>();
    }
}
