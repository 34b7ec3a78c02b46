/*
 * Draws a set of collected points on a Mapbox map as one icon each. The constructor registers the
 * icon image, adds a symbol layer under the given layer, and adds an empty GeoJSON source that the
 * layer reads by id. After that, updateCollectStarIcon replaces the source's whole feature set.
 * mapboxMap.getStyle() is dereferenced without a check, so a style must be loaded before
 * construction.
 */
package com.dralabex.sdk;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.List;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;

public class CollectPointController {

    private static final String TAG = CollectPointController.class.getSimpleName();

    public static final String KEY_COLLECT_STAR_LAT = "COLLECT_STAR_LAT";
    public static final String KEY_COLLECT_STAR_LNG = "COLLECT_STAT_LNG";
    /**
     * Private image id; the layer refers to the bitmap only through this name.
     */
    private static  final String KEY_COLLECT_STAR_ICON_INDENTIFY = "COLLECT_START_INDENTIFY";
    public static final String KEY_COLLECT_STAR_SOURCE_ID = "COLLECT_STAR_SOURCE_ID";

    private Context context;
    private MapboxMap mapboxMap;
    private String belowWhichLayer;
    private BitmapDrawable startIcon;
    private SymbolLayer collectStartLayer;
    private GeoJsonSource collectSource;

    public CollectPointController(Context context, MapboxMap mapboxMap, String belowWhichLayer){
        this.context = context;
        this.mapboxMap = mapboxMap;
        this.belowWhichLayer = belowWhichLayer;
        initSourceAndLayer();
    }

    private void initSourceAndLayer(){
        // The cast requires the drawable resource to be a BitmapDrawable; any other drawable type
        // fails here with a ClassCastException.
        startIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_map_collect_point);
        mapboxMap.getStyle().addImage(KEY_COLLECT_STAR_ICON_INDENTIFY, startIcon.getBitmap());
        collectStartLayer = new SymbolLayer(MapCommonConstants.KEY_COLLECT_STAR_LAYER_ID, KEY_COLLECT_STAR_SOURCE_ID);
        collectStartLayer.withProperties(
                iconImage(KEY_COLLECT_STAR_ICON_INDENTIFY),
                iconAllowOverlap(true),
                iconIgnorePlacement(true)
        );
        // Placing the layer below belowWhichLayer keeps that layer drawn on top of the collect
        // icons.
        mapboxMap.getStyle().addLayerBelow(collectStartLayer, belowWhichLayer);

        collectSource = new GeoJsonSource(KEY_COLLECT_STAR_SOURCE_ID);
        mapboxMap.getStyle().addSource(collectSource);
    }

    public void updateCollectStarIcon(List<Feature> list){
        // A null list leaves the current icons as they are, while an empty list clears them all.
        if(list == null) {
            return;
        }
        // Every call replaces all features, so callers pass the full set each time rather than a
        // delta.
        collectSource.setGeoJson(FeatureCollection.fromFeatures(list));
    }
}
