/* Stand-in for the Mapbox Maps SDK's Style: the sources, layers (in drawing order) and images of the loaded
   style. MapboxMap builds it from the style JSON it fetched (see fromJson). */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CannotAddLayerException;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.CannotAddSourceException;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.mapboxsdk.style.sources.TileSet;
import com.mapbox.mapboxsdk.style.sources.VectorSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * None of these methods checks that this style is still the map's current one, whereas the SDK
 * throws IllegalStateException when a Style is used after the map has moved on to another style.
 */
public class Style {
    private final String uri;
    private final String json;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private boolean fullyLoaded;

    Style(String uri, String json) {
        this.uri = uri;
        this.json = json;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public String getUri() {
        return uri;
    }

    public String getJson() {
        return json;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    void setFullyLoaded() {
        fullyLoaded = true;
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }

    public Bitmap getImage(String id) {
        return images.get(id);
    }

    public void removeImage(String name) {
        images.remove(name);
    }

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            throw new CannotAddSourceException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String sourceId) {
        return (T) sources.get(sourceId);
    }

    public List<Source> getSources() {
        return new ArrayList<>(sources.values());
    }

    /** As the SDK: a source still used by a layer is not removed. */
    public boolean removeSource(String sourceId) {
        for (Layer l : layers) {
            if (sourceId.equals(l.getSourceId())) {
                return false;
            }
        }
        return sources.remove(sourceId) != null;
    }

    public void addLayer(Layer layer) {
        addLayerAt(layer, layers.size());
    }

    public void addLayerBelow(Layer layer, String below) {
        addLayerAt(layer, indexOf(below));
    }

    public void addLayerAbove(Layer layer, String above) {
        addLayerAt(layer, indexOf(above) + 1);
    }

    private int indexOf(String id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(id)) {
                return i;
            }
        }
        throw new CannotAddLayerException("Could not find layer " + id);
    }

    private void addLayerAt(Layer layer, int index) {
        if (getLayer(layer.getId()) != null) {
            throw new CannotAddLayerException("Layer " + layer.getId() + " already exists");
        }
        layers.add(index, layer);
    }

    public Layer getLayer(String id) {
        for (Layer l : layers) {
            if (l.getId().equals(id)) {
                return l;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String layerId) {
        return (T) getLayer(layerId);
    }

    /** The layers bottom first (a copy). */
    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public boolean removeLayer(String layerId) {
        Layer l = getLayer(layerId);
        return l != null && layers.remove(l);
    }

    /** Stand-in plumbing: builds sources and layers from style JSON (version 8); unknown layer types are skipped. */
    static Style fromJson(String uri, String styleJson) {
        Style style = new Style(uri, styleJson);
        JsonObject root = JsonParser.parseString(styleJson).getAsJsonObject();
        JsonObject srcs = root.has("sources") ? root.getAsJsonObject("sources") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : srcs.entrySet()) {
            JsonObject s = e.getValue().getAsJsonObject();
            String type = s.get("type").getAsString();
            if ("geojson".equals(type)) {
                style.addSource(new GeoJsonSource(e.getKey(), FeatureCollection.fromJson(s.get("data").toString())));
            } else if ("vector".equals(type)) {
                style.addSource(s.has("url") ? new VectorSource(e.getKey(), s.get("url").getAsString()) : new VectorSource(e.getKey(), tileSet(s)));
            } else if ("raster".equals(type)) {
                style.addSource(new RasterSource(e.getKey(), tileSet(s), s.has("tileSize") ? s.get("tileSize").getAsInt() : 512));
            } else {
                // Sources of other types, such as image or raster-dem, are dropped here, so
                // getSource gives null for them, although the SDK would hold them.
                Log.w("Style", "source type not kept by the stand-in: " + type);
            }
        }
        JsonArray lyrs = root.has("layers") ? root.getAsJsonArray("layers") : new JsonArray();
        for (JsonElement el : lyrs) {
            JsonObject l = el.getAsJsonObject();
            String id = l.get("id").getAsString();
            String source = l.has("source") ? l.get("source").getAsString() : null;
            Layer layer;
            switch (l.get("type").getAsString()) {
                case "symbol":
                    layer = new SymbolLayer(id, source);
                    break;
                case "line":
                    layer = new LineLayer(id, source);
                    break;
                case "fill":
                    layer = new FillLayer(id, source);
                    break;
                case "raster":
                    layer = new RasterLayer(id, source);
                    break;
                default:
                    Log.w("Style", "layer type not kept by the stand-in: " + l.get("type"));
                    continue;
            }
            if (l.has("source-layer")) {
                layer.setSourceLayer(l.get("source-layer").getAsString());
            }
            if (l.has("filter")) {
                layer.setFilter(Expression.Converter.convert(l.getAsJsonArray("filter")));
            }
            if (l.has("minzoom")) {
                layer.setMinZoom(l.get("minzoom").getAsFloat());
            }
            if (l.has("maxzoom")) {
                layer.setMaxZoom(l.get("maxzoom").getAsFloat());
            }
            for (String group : new String[]{"layout", "paint"}) {
                if (l.has(group)) {
                    for (Map.Entry<String, JsonElement> p : l.getAsJsonObject(group).entrySet()) {
                        layer.setProperties(new PropertyValue<>(p.getKey(), plain(p.getValue())));
                    }
                }
            }
            style.addLayer(layer);
        }
        return style;
    }

    private static TileSet tileSet(JsonObject s) {
        JsonArray t = s.getAsJsonArray("tiles");
        String[] tiles = new String[t == null ? 0 : t.size()];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = t.get(i).getAsString();
        }
        TileSet set = new TileSet("2.0.0", tiles);
        if (s.has("minzoom")) {
            set.setMinZoom(s.get("minzoom").getAsFloat());
        }
        if (s.has("maxzoom")) {
            set.setMaxZoom(s.get("maxzoom").getAsFloat());
        }
        return set;
    }

    private static Object plain(JsonElement e) {
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            return p.isNumber() ? (Object) p.getAsNumber() : p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
        }
        // Arrays and objects are kept as their JSON text, so an expression-valued layout or paint
        // property read from the style becomes a plain String, with isExpression() false, unlike
        // the SDK, which reads it as an expression.
        return e.toString();
    }
}
