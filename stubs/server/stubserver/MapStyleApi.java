/* Stand-in server endpoints for the map style on 127.0.0.1:8102 and the map's tiles (see StubServer). The style
   (Mapbox GL style v8) holds the sources and layers the app looks up; its POIs are a GeoJSON source built from
   the in-memory list below. Tiles answer 204 (an empty tile). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MapStyleApi {

    /** One POI of the style's "poi" source. */
    public static final class Poi {
        public final Integer poiId;
        public final String poiClass, categoryType, nameZh, nameEn;
        public final double lat, lng;

        Poi(Integer poiId, String poiClass, String categoryType, String nameZh, String nameEn, double lat, double lng) {
            this.poiId = poiId;
            this.poiClass = poiClass;
            this.categoryType = categoryType;
            this.nameZh = nameZh;
            this.nameEn = nameEn;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /**
     * The same seven POIs are served on every request. The last three have no poi_id or class,
     * only a category_type, so only the layers that filter on category_type match them.
     */
    private static final List<Poi> POIS = Arrays.asList(
            new Poi(100001, "amenity-poi_attraction", null, "故宫博物院", "The Palace Museum", 39.9163, 116.3972),
            new Poi(100002, "amenity-poi_attraction_landmark", null, "东方明珠", "Oriental Pearl Tower", 31.2397, 121.4998),
            new Poi(200001, "lodging-hotel", null, "北京饭店", "Beijing Hotel", 39.9087, 116.4109),
            new Poi(300001, "food-restaurant", null, "全聚德", "Quanjude", 39.8993, 116.3977),
            new Poi(null, null, "tt_icon-city", "北京", "Beijing", 39.9042, 116.4074),
            new Poi(null, null, "tt_icon-country", "中国", "China", 35.8617, 104.1954),
            new Poi(null, null, "tt_amenity-recomcity", "杭州", "Hangzhou", 30.2741, 120.1551));

    private MapStyleApi() {
    }

    /** The POIs the style serves. */
    public static List<Poi> pois() {
        return Collections.unmodifiableList(POIS);
    }

    static void register() {
        // Every path under /style/ gets the same sources and layers; a path under /style/test/
        // changes only the style's name.
        StubServer.route("127.0.0.1", "/style/", ex -> StubServer.json(ex, style(ex.getRequestURI().getPath()).toString()));
        StubServer.route("127.0.0.1", "/tiles/", ex -> StubServer.reply(ex, 204, "application/x-protobuf", new byte[0]));
    }

    private static JsonObject style(String path) {
        JsonObject style = new JsonObject();
        style.addProperty("version", 8);
        style.addProperty("name", path.startsWith("/style/test/") ? "supermap-test" : "supermap");
        JsonObject sources = new JsonObject();
        JsonObject composite = new JsonObject();
        composite.addProperty("type", "vector");
        // These tile URLs lead back to the /tiles/ route, which answers 204 for every tile, so
        // only the GeoJSON "poi" source holds any features.
        composite.add("tiles", strings("http://127.0.0.1:8102/tiles/composite/{z}/{x}/{y}.pbf"));
        composite.addProperty("maxzoom", 14);
        sources.add("composite", composite);
        for (String raster : new String[]{"satellite", "google-raster", "amap-raster"}) {
            JsonObject s = new JsonObject();
            s.addProperty("type", "raster");
            s.add("tiles", strings("http://127.0.0.1:8102/tiles/" + raster + "/{z}/{x}/{y}.png"));
            s.addProperty("tileSize", 256);
            sources.add(raster, s);
        }
        JsonObject poi = new JsonObject();
        poi.addProperty("type", "geojson");
        poi.add("data", poiCollection());
        sources.add("poi", poi);
        style.add("sources", sources);

        JsonArray layers = new JsonArray();
        layers.add(layer("satellite-layer", "raster", "satellite", null, null, "none"));
        layers.add(layer("google-raster-layer", "raster", "google-raster", null, null, "none"));
        layers.add(layer("amap_raster_layer", "raster", "amap-raster", null, null, "none"));
        layers.add(layer("landuse-forbiddance", "fill", "composite", "landuse", "forbiddance", null));
        layers.add(layer("traffic-road", "line", "composite", "road", "traffic", null));
        for (String route : new String[]{"normal", "air", "sea", "offical"}) {
            layers.add(layer("recommend-route-" + route, "line", "composite", "recommend_route", route, null));
        }
        layers.add(layer("recommend-route-poi", "symbol", "composite", "poi_label", "recommend_route", null));
        layers.add(layer("landcover-label", "symbol", "composite", "landcover", null, null));
        layers.add(layer("landuse_label", "symbol", "composite", "landuse", null, null));
        layers.add(layer("building_label", "symbol", "composite", "building", null, null));
        layers.add(layer("road-label-large", "symbol", "composite", "road", "large", null));
        layers.add(layer("satellite_poi_layer", "symbol", "composite", "poi_label", null, "none"));
        for (String[] l : new String[][]{{"poi-recommend", "amenity-recommend"}, {"poi-recommend-utah", "amenity-recommend_utah"},
                {"poi-recommend-route-arrows", "recommend-route_arrow"}, {"poi-forbiddance", "amenity-forbiddance"}}) {
            layers.add(layer(l[0], "symbol", "composite", "poi_label", l[1], null));
        }
        for (String[] l : new String[][]{{"poi-restaurant", "food-restaurant"}, {"poi-hotel", "lodging-hotel"},
                {"poi-attraction", "amenity-poi_attraction"}, {"poi-attraction-landmark", "amenity-poi_attraction_landmark"},
                {"poi-attraction-ttplay", "amenity-poi_attraction_ttplay"}, {"poi-company-ttlogo", "office-company_ttlogo"}}) {
            // No POI in the list has the class amenity-poi_attraction_ttplay or
            // office-company_ttlogo, so those two layers draw nothing in this stub.
            layers.add(layer(l[0], "symbol", "poi", null, l[1], null));
        }
        for (String[] l : new String[][]{{"poi-recomcity", "tt_amenity-recomcity"}, {"poi-tt_icon-country", "tt_icon-country"},
                {"poi-tt_icon-city", "tt_icon-city"}}) {
            JsonObject layer = layer(l[0], "symbol", "poi", null, null, null);
            layer.add("filter", eq("category_type", l[1]));
            layers.add(layer);
        }
        style.add("layers", layers);
        return style;
    }

    private static JsonObject poiCollection() {
        JsonArray features = new JsonArray();
        for (Poi p : POIS) {
            JsonObject props = new JsonObject();
            if (p.poiId != null) {
                props.addProperty("poi_id", p.poiId);
            }
            if (p.poiClass != null) {
                props.addProperty("class", p.poiClass);
            }
            if (p.categoryType != null) {
                props.addProperty("category_type", p.categoryType);
            }
            props.addProperty("name_zh", p.nameZh);
            props.addProperty("name_en", p.nameEn);
            JsonObject geometry = new JsonObject();
            geometry.addProperty("type", "Point");
            JsonArray coordinates = new JsonArray();
            coordinates.add(p.lng);
            coordinates.add(p.lat);
            geometry.add("coordinates", coordinates);
            JsonObject feature = new JsonObject();
            feature.addProperty("type", "Feature");
            feature.add("geometry", geometry);
            feature.add("properties", props);
            features.add(feature);
        }
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        collection.add("features", features);
        return collection;
    }

    /** A layer; a class filters its features by "class", a visibility goes into its layout. */
    private static JsonObject layer(String id, String type, String source, String sourceLayer, String poiClass, String visibility) {
        JsonObject layer = new JsonObject();
        layer.addProperty("id", id);
        layer.addProperty("type", type);
        layer.addProperty("source", source);
        if (sourceLayer != null) {
            layer.addProperty("source-layer", sourceLayer);
        }
        if (poiClass != null) {
            layer.add("filter", eq("class", poiClass));
        }
        if (visibility != null) {
            JsonObject layout = new JsonObject();
            layout.addProperty("visibility", visibility);
            layer.add("layout", layout);
        }
        return layer;
    }

    private static JsonArray eq(String property, String value) {
        JsonArray get = new JsonArray();
        get.add("get");
        get.add(property);
        JsonArray eq = new JsonArray();
        eq.add("==");
        eq.add(get);
        eq.add(value);
        return eq;
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }
}
