/*
 * Builds a map screen whose layout stacks a map view under an overlay container that hosts the
 * Flutter main view. initMapIfNeed inflates the layout once, and the rest waits for the map-ready
 * callback. That callback stores the map controller, adds a hidden marker layer, hands a
 * SuperMapContext to the FlutterViewController, creates the Flutter view in the overlay and
 * installs the click handler. A click either zooms toward a special point, opens a Flutter POI
 * page and moves the marker there, or goes to the controller. Static helpers turn Gson trees into
 * plain maps and lists.
 */
package com.dralabex.supermap.demo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.dralabex.module.common.image.BitmapUtils;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.sdk.MapCommonInterface;
import com.dralabex.sdk.MapCommonInterfaceImp;
import com.dralabex.sdk.PoiInfo;
import com.dralabex.sdk.TTMapView;
import com.dralabex.sdk.util.PoiHelper;
import com.dralabex.supermap.R;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.HomeBaseDialogFragment;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.framework.SuperMapContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapFlutterView {
    private static final String TAG = MapFlutterView.class.getSimpleName();

    private FragmentActivity mFragmentActivity;
    /**
     * Set through setDialog; the close icon's handler dismisses it, so it must be set before that
     * icon can be tapped.
     */
    private HomeBaseDialogFragment mHomeBaseDialogFragment;
    private FlutterViewController flutterViewController;
    /**
     * Null until initMapIfNeed inflates the layout; once set, later initMapIfNeed calls do nothing
     * and getContentView returns it.
     */
    private View mContentView;

    private TTMapView mMapView;

    private TextView mTvScale;

    /**
     * Null until the map-ready callback runs; initPoiMarker, showPoiMarker and hidePoiMarker all
     * read the style through it, so they need that callback to have run.
     */
    private MapboxMap mMapCtrl;

    /**
     * These three ids tie the image, source and layer created in initPoiMarker to the lookups in
     * showPoiMarker and hidePoiMarker, so they must stay in step.
     */
    private static final String poiMarkerSourceId = "poi-marker-source";
    private static final String poiMarkerLayerId = "poi-marker-layer";
    private static final String poiMarkerImageId = "poi-marker-image";

    public static final int CALL_PHONE_REQUEST_CODE = 710;

    public MapFlutterView(FragmentActivity mFragmentActivity, FlutterViewController flutterViewController) {
        this.mFragmentActivity = mFragmentActivity;
        this.flutterViewController = flutterViewController;
    }

    /**
     * Returns false without doing anything when the layout already exists, and true after the
     * first inflation; the listener fires only once the map reports ready, so a true return does
     * not mean the Flutter view exists yet.
     */
    public boolean initMapIfNeed(FlutterViewController.MainViewCreateListener listener) {
        if (mContentView != null) {
            return false;
        }

        mContentView = LayoutInflater.from(mFragmentActivity).inflate(R.layout.home_flutter_layout, null);
        mContentView.findViewById(R.id.map_dialog_close_icon).setOnClickListener(view -> mHomeBaseDialogFragment.dismiss());

        mMapView = mContentView.findViewById(R.id.ttmapview);
        // The map view starts with no saved state and then receives the activity's lifecycle
        // events as an observer.
        mMapView.onCreate(null);
        mFragmentActivity.getLifecycle().addObserver(mMapView);

        mMapView.setMapReadyListener(mapCtrl -> {
            MapCommonInterface mapCommonInterface = new MapCommonInterfaceImp(mMapView.getContext(), mapCtrl);
            double zoom = mapCommonInterface.getZoom();
            double v = mapCommonInterface.getMapCtrl().getCameraPosition().zoom;

            mMapCtrl = mapCtrl;

            initPoiMarker();

            mMapCtrl.addOnCameraMoveListener(() -> updateZoom());
            mMapCtrl.addOnCameraIdleListener(() -> updateZoom());
            updateZoom();

            SuperMapContext superMapContext = new SuperMapContext(mFragmentActivity.getFilesDir().getParent(),
                    mMapCtrl,false);
            flutterViewController.setSuperMapData(superMapContext);

            ViewGroup fvMapOverlay = mContentView.findViewById(R.id.fv_map_overlay);
            // The overlay's width and height are read at this moment; both are 0 if the overlay
            // has not been laid out yet.
            flutterViewController.createMainView(mFragmentActivity, fvMapOverlay,
                    fvMapOverlay.getWidth(), fvMapOverlay.getHeight(), StatusBarUtil.getStatusBarHeight(mFragmentActivity));

            if (null != listener) {
                // Posting defers the listener to a later pass of the UI thread, after the Flutter
                // view is created and the click handler installed.
                mContentView.post(listener::created);
            }

            // Returning true consumes the click. Checks run in a fixed order: zoom jumps for
            // special point categories, then a POI page, then the controller's own handler.
            mMapCtrl.addOnMapClickListener(point -> {
                List<Feature> features = mapCommonInterface.getFeaturesAtPosition(point);

                if (null != features && !features.isEmpty()) {
                    // Features are scanned in the order returned; the first Point feature with one
                    // of the three categories decides, and others are skipped.
                    for (Feature feature : features) {
                        if ("Point".equalsIgnoreCase(feature.geometry().type())) {
                            final String category = feature.getStringProperty("category_type");
                            if (!TextUtils.isEmpty(category)) {
                                // Worked example: at zoom 12, a city icon flies to zoom 14 and a
                                // country icon to zoom 16; a category starting with the
                                // recommended prefix flies to zoom 10 whatever the current zoom.
                                boolean isToCity = TextUtils.equals(category, "tt_icon-city");//跳转逻辑 zoom +2
                                boolean isToCountry = TextUtils.equals(category, "tt_icon-country");//跳转逻辑 zoom +4
                                boolean isRecommendMaterialPoi = category.startsWith("tt_amenity-recomcity");//跳转逻辑zoom相关
                                if (isToCity) {
                                    mapCommonInterface.flyTo(point.getLatitude(), point
                                            .getLongitude(), mapCommonInterface.getZoom() + 2);
                                    return true;
                                }
                                if (isToCountry) {
                                    mapCommonInterface.flyTo(point.getLatitude(), point
                                            .getLongitude(), mapCommonInterface.getZoom() + 4);
                                    return true;
                                }

                                if (isRecommendMaterialPoi) {
                                    mapCommonInterface.flyTo(point.getLatitude(), point
                                            .getLongitude(), 10);
                                    return true;
                                }
                            }
                        }
                    }
                }

                // poiTag stays null unless PoiHelper finds a POI whose type is 1 or 3, which
                // select the attractions or hotel route; any other type falls through to the
                // controller.
                String poiTag = null;
                PoiInfo poiInfo = PoiHelper.getPoi(mContentView.getContext(), features, point.getLatitude(), point.getLongitude());
                if (null != poiInfo) {
                    int poiType = PoiHelper.getPoiType(poiInfo);
                    switch (poiType) {
                        case 1:
                            poiTag = "/poi/attractions";
                            break;
                        case 3:
                            poiTag = "/poi/hotel";
                            break;
                    }
                }

                //弹poi页面
                if (!TextUtils.isEmpty(poiTag)) {
                    // poiInfo is non-null here, since poiTag is only set inside the null check
                    // above.
                    double lat = poiInfo.getLat();
                    double lng = poiInfo.getLng();

                    // These keys form the argument map the Flutter POI page receives; source is
                    // always an empty string.
                    Map<String, Object> params = new HashMap<>();
                    params.put("cn_name", poiInfo.getCnName());
                    params.put("en_name", poiInfo.getEnName());
                    params.put("poiId", poiInfo.getPoiId());
                    params.put("lat", lat);
                    params.put("lng", lng);
                    params.put("source", "");
                    PluginIntent intent = new PluginIntent(PluginIntent.superMapUri(poiTag), null, params, null);
                    flutterViewController.sendPluginIntent(intent);

                    showPoiMarker(poiInfo.getFeature());
                    return true;
                }

                return flutterViewController.onMapClickListener(point);
            });
        });

        mTvScale = mContentView.findViewById(R.id.tv_scale);
        return true;
    }

    private void updateZoom() {
    }

    /**
     * Registers the marker image, a GeoJSON source and a hidden symbol layer on the current style;
     * allowing overlap and ignoring placement keeps the icon drawn where it collides with other
     * symbols. It must run on the loaded style before the marker methods look these ids up.
     */
    private void initPoiMarker() {
        Style style = mMapCtrl.getStyle();
        Drawable mapMarkerDrawable = mFragmentActivity.getResources().getDrawable(
                R.drawable.icon_marker_selected);
        Bitmap mapMarkerBitmap = BitmapUtils.drawableToBitmap(mapMarkerDrawable);
        style.addImage(poiMarkerImageId, mapMarkerBitmap);


        // The source starts at longitude 0, latitude 0; the layer stays hidden until showPoiMarker
        // replaces this point.
        Point point = Point.fromLngLat(0, 0);
        GeoJsonSource source = new GeoJsonSource(poiMarkerSourceId, point);
        style.addSource(source);

        SymbolLayer poiMarkerLayer = new SymbolLayer(poiMarkerLayerId, poiMarkerSourceId);
        poiMarkerLayer.withProperties(
                PropertyFactory.visibility(Property.NONE),
                PropertyFactory.iconImage(poiMarkerImageId),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true));
        style.addLayer(poiMarkerLayer);
    }

    /**
     * Replaces the source's data with the given feature, then makes the layer visible, so the
     * marker appears at the feature's geometry.
     */
    public void showPoiMarker(Feature feature) {
        Style style = mMapCtrl.getStyle();
        GeoJsonSource poiMarkerSource = (GeoJsonSource) style.getSourceAs(poiMarkerSourceId);
        poiMarkerSource.setGeoJson(feature);
        SymbolLayer poiMarkerLayer = (SymbolLayer) style.getLayerAs(poiMarkerLayerId);
        poiMarkerLayer.setProperties(PropertyFactory.visibility(Property.VISIBLE));
    }

    /**
     * Only hides the layer; the source keeps the last feature until the next showPoiMarker
     * replaces it.
     */
    public void hidePoiMarker() {
        Style style = mMapCtrl.getStyle();
        SymbolLayer poiMarkerLayer = (SymbolLayer) style.getLayerAs(poiMarkerLayerId);
        poiMarkerLayer.setProperties(PropertyFactory.visibility(Property.NONE));
    }

    /**
     * Converts recursively: nested objects become maps and arrays become lists through toList,
     * while primitives and JSON nulls stay as JsonElement objects. Example: {"a":[1,{"b":2}]}
     * becomes a map with a mapped to a list holding JsonPrimitive 1 and a map with b mapped to
     * JsonPrimitive 2.
     */
    public static Map<String, Object> toMap(JsonObject object) {
        Map<String, Object> map = new HashMap<>();

        for (Map.Entry<String, JsonElement> item : object.entrySet()) {
            String key = item.getKey();
            Object value = item.getValue();
            if (value instanceof JsonArray) {
                map.put(key, toList((JsonArray) value));
            } else if (value instanceof JsonObject) {
                map.put(key, toMap((JsonObject) value));
            } else {
                map.put(key, value);
            }
        }
        return map;
    }

    public static List<Object> toList(JsonArray array) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.size(); i++) {
            Object value = array.get(i);
            if (value instanceof JsonArray) {
                list.add(toList((JsonArray) value));
            } else if (value instanceof JsonObject) {
                list.add(toMap((JsonObject) value));
            } else {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * A fresh Gson with MapTypeAdapter registered for Map<String, Object> is built on each call,
     * and the JSON is read as that same type so the adapter handles it.
     */
    public static Map<String, Object> parseJson(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.registerTypeAdapter(new TypeToken<Map<String, Object>>() {
                }.getType(),
                new MapTypeAdapter()).create();

        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * False when there is no controller; otherwise the controller decides whether the back press
     * was consumed.
     */
    public boolean onBackPressed() {
        return flutterViewController != null && flutterViewController.onMapViewBackPressed();
    }

    public View getContentView() {
        return mContentView;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void showMapView() {
        if (flutterViewController != null) {
            flutterViewController.showMapView();
        }
    }

    public void hideMapView() {
        if (flutterViewController != null) {
            flutterViewController.hideMapView();
        }
    }

    public void setDialog(HomeBaseDialogFragment dialog) {
        this.mHomeBaseDialogFragment = dialog;
    }
}
