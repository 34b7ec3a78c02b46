/*
 * Connects a Flutter method channel to native Android services and to a Mapbox map. The
 * constructor registers one inner-class handler for each channel method name on the view. Each
 * handler unpacks the MethodCall arguments and hands the work to controller.eventListener(), to
 * the MapController singleton, or directly to the map's current Style. Most handlers then answer
 * through MethodCallResult; some pass the result object on so the listener can answer later. Calls
 * in the other direction either go to Dart through fv.channel or go out as plugin intents through
 * controller.sendPluginIntent. Screen positions cross the channel in logical pixels and are
 * converted with fv.fromLogicPixel and fv.toLogicPixel.
 */
package com.dralabex.supermap.framework;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.TileSet;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.dralabex.map.location.service.db.LocationJobEntity;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.file.StrUtil;
import com.dralabex.supermap.utils.RootCheckerUtils;
import com.dralabex.supermap.utils.XposedCheckManager;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the channel handlers for one SuperFlutterView. The inner handler classes are non-static, so
 * each one reaches fv, controller, imageDensityFolder and mTopicBarBottomMargin through this
 * instance.
 */
public class FlutterViewState {
    private final String TAG = FlutterViewState.class.getSimpleName();
    /**
     * Fixed once in the constructor from the screen density. getAssetIconPath reads it to choose
     * which scaled icon asset to load.
     */
    public final String imageDensityFolder;

    public final SuperFlutterView fv;
    /**
     * Supplies the event listeners that most handlers delegate to. Also dispatches plugin intents
     * in both directions.
     */
    protected final FlutterViewController controller;

    /**
     * 浮层的底部位置，地图框选时会加到底部边距上
     */
    protected double mTopicBarBottomMargin = 0;

    /**
     * Package-private, so only code in this package builds the state. The density folder must be
     * set before any handler can call getAssetIconPath.
     */
    FlutterViewState(SuperFlutterView fv, FlutterViewController controller) {
        this.fv = fv;
        this.controller = controller;

        // Thresholds are checked from the highest down. A density of 2.75 fails the 3.0 test and
        // passes the 2.0 test, giving "2.0x". A density of 1.5 matches neither, giving an empty
        // folder, so the unscaled icon is used.
        double density = fv.getResources().getDisplayMetrics().density;
        if (density >= 3.0) {
            imageDensityFolder = "3.0x";
        } else if (density >= 2.0) {
            imageDensityFolder = "2.0x";
        } else {
            imageDensityFolder = "";
        }
        // The string keys must match the method names the Dart side invokes. Each key is bound to
        // a new handler instance made for this state.
        fv.setMethodHandle("statisticsRecord", new OnStatisticsRecord());
        fv.setMethodHandle("queryLoginStatus", new OnQueryLoginStatus());
        fv.setMethodHandle("login", new OnLogin());
        fv.setMethodHandle("openWebView", new OnOpenWebView());
        fv.setMethodHandle("subscribeLoginState", new OnSubscribeLoginState());
        fv.setMethodHandle("queryLoginCookies", new OnQueryLoginCookies());
        fv.setMethodHandle("queryLoginUserId", new OnQueryLoginUserId());
        fv.setMethodHandle("queryUserInfo", new OnQueryUserInfo());
        fv.setMethodHandle("openPageByScheme", new OnOpenPageByScheme());
        fv.setMethodHandle("launchMiniProgram", new OnLaunchMiniProgram());
        fv.setMethodHandle("bindWeChat", new OnBindWeChat());
        fv.setMethodHandle("isBindWeChat", new OnIsBindWeChat());
        fv.setMethodHandle("queryPoiFavoriteStatusFromNative", new IsPoiFavourite());
        fv.setMethodHandle("setFavorite", new OnSetFavorite());
        fv.setMethodHandle("AESDecrypt", new OnAESDecrypt());
        fv.setMethodHandle("makePhoneCall", new MakePhoneCall());
        fv.setMethodHandle("getUserAgent", new OnGetUserAgent());
        fv.setMethodHandle("sendPluginIntent", new OnSendPluginIntent());
        fv.setMethodHandle("saveImageToGallery", new OnSaveImageToGallery());
        fv.setMethodHandle("subscribeMapVisibleRegionChange", new OnSubscribeMapVisibleRegionChange());
        fv.setMethodHandle("updateLocationJob", new OnUpdateLocationJob());
        fv.setMethodHandle("updateLocationJobList", new OnUpdateLocationJobList());
        fv.setMethodHandle("stopLocationJob", new OnStopLocationJob());
        fv.setMethodHandle("queryLoginPlatformInfo", new OnQueryLoginPlatformInfo());
        fv.setMethodHandle("wxPreEntrust", new OnWXPreEntrust());
        fv.setMethodHandle("getPoiFavorites", new OnGetPoiFavorites());
        fv.setMethodHandle("openIntent", new OnOpenIntent());
        fv.setMethodHandle("checkAppInstalled", new OnCheckAppInstalled());
        fv.setMethodHandle("showNotification", new OnShowNotification());
        fv.setMethodHandle("isRoot", new OnIsRoot());
        fv.setMethodHandle("isXposedExist", new OnIsXposedExist());
        fv.setMethodHandle("setZZCTabBarVisibility", new OnSetZZCTabBarVisibility());
        fv.setMethodHandle("map_moveTo", new OnMapMoveTo());
        fv.setMethodHandle("map_zoomIn", new OnMapZoomIn());
        fv.setMethodHandle("map_zoomOut", new OnMapZoomOut());
        fv.setMethodHandle("map_zoomToBounds", new OnMapZoomToBounds());
        fv.setMethodHandle("map_latLonToScreenPos", new OnMapLatLonToScreenPos());
        fv.setMethodHandle("map_addPointSymbolLayer", new OnMapAddPointSymbolLayer());
        fv.setMethodHandle("map_addLineLayer", new OnMapAddLineLayer());
        fv.setMethodHandle("map_addPolygonLayer", new OnMapAddPolygonLayer());
        fv.setMethodHandle("map_removeLayer", new OnMapRemoveLayer());
        fv.setMethodHandle("map_addSource", new OnMapAddSource());
        fv.setMethodHandle("map_removeSource", new OnMapRemoveSource());
        fv.setMethodHandle("map_addVectorSource", new OnMapAddVectorSource());
        fv.setMethodHandle("map_setLayerVisibility", new OnMapSetLayerVisibility());
        fv.setMethodHandle("map_addRasterSource", new OnMapAddRasterSource());
        fv.setMethodHandle("map_addRasterLayer", new OnMapAddRasterLayer());
        fv.setMethodHandle("map_addPin", new OnMapAddPin());
        fv.setMethodHandle("map_removePin", new OnMapRemovePin());
        fv.setMethodHandle("map_getUserLocation", new OnGetUserLocation());
        fv.setMethodHandle("map_screenPosToLatLon", new OnMapScreenPosToLatLon());
        fv.setMethodHandle("map_moveLatLonToLatLon", new OnMapMoveLatLonToLatLon());
        fv.setMethodHandle("map_zoomAndMoveLatLonToPoint", new OnMapZoomAndMoveLatLonToPoint());
        fv.setMethodHandle("map_closeMap", new OnCloseMap());
        fv.setMethodHandle("map_setLocationComponentEnable", new OnSetLocationComponentEnable());
    }

    /**
     * Folds the parts left to right. Each step resolves the next part against the path built so
     * far using java.io.File, so the platform separator is inserted between parts.
     */
    String joinPath(String... parts) {
        String result = "";
        for (String part : parts) {
            File file = new File(result, part);
            result = file.getPath();
        }
        return result;
    }

    /**
     * Maps an icon path from Dart to a path inside the APK assets under the
     * flutter_assets/packages folder. With no density folder the icon path is appended as is.
     * Otherwise the icon's parent directory, the density folder and the file name are passed in
     * that order to StrUtil.absPath, so the scaled variant beside the original is chosen.
     */
    String getAssetIconPath(String iconPath) {
        if (imageDensityFolder.isEmpty()) {
            return joinPath("flutter_assets/packages", iconPath);
        } else {
            File iconFile = new File(iconPath);
            return joinPath("flutter_assets/packages", StrUtil.absPath(iconFile.getParent(), imageDensityFolder, iconFile.getName()));
        }

    }

    /**
     * Pushes a login change to Dart as a map with a single "isLogin" entry. This is how Dart
     * learns of later changes, since the subscribeLoginState handler only acknowledges.
     */
    void onLoginStateChange(boolean isLogin) {
        Map<String, Object> params = new HashMap<>();
        params.put("isLogin", isLogin);
        fv.channel.invokeMethod("onLoginStateChange", params);
    }

    /**
     * Tells Dart first and resumes the view afterwards, so Dart receives onForeground before the
     * view's own resume work runs.
     */
    void onForeground() {
        fv.channel.invokeMethod("onForeground", null);
        fv.onResume();
    }

    // 地图框选
    private CameraUpdate getBoundsOffsetCamera(List<LatLng> points) {
        // Default padding in screen pixels for left, top, right and bottom. The bottom also leaves
        // room for the floating bar: with mTopicBarBottomMargin at 45.7 the int cast truncates it,
        // giving a bottom padding of 345.
        return getBoundsOffsetCamera(points, 200, 200, 200, 300 + (int) mTopicBarBottomMargin);
    }

    /**
     * Padding values are screen pixels and go straight to CameraUpdateFactory.newLatLngBounds.
     */
    private CameraUpdate getBoundsOffsetCamera(List<LatLng> points, int left, int top, int right, int bottom) {
        // A single point cannot form a bounds box, so the camera is centred on it instead. It uses
        // no horizontal offset and VERTICAL_OFFSET_DIP vertically, and the four padding arguments
        // are ignored on this path.
        if (points.size() == 1) {
            return MapController.get().getPointOffsetCamera(fv.getContext(), points.get(0), 0, VERTICAL_OFFSET_DIP);
        }
        // Only lists with more than one point reach the bounds builder.
        LatLngBounds bounds = new LatLngBounds.Builder().includes(points).build();
        return CameraUpdateFactory.newLatLngBounds(bounds, left, top, right, bottom);
    }

    /**
     * Vertical offset given to MapController when a zoom-to-bounds request holds exactly one
     * point.
     */
    protected static final float VERTICAL_OFFSET_DIP = 120;

    /**
     * Builds the layer filter shared by the polygon, line and symbol layer handlers. A non-empty
     * folder adds a test that the feature property "Folder" equals it. The optional filter map
     * adds at most one more test, built from its "key", "value" and "operator" entries. Returns
     * null when neither adds a test, and callers then leave the layer unfiltered.
     */
    private Expression getFilterExpression(String folder, MapArg filter) {
        List<Expression> expressions = new LinkedList<>();
        if (!TextUtils.isEmpty(folder)) {
            expressions.add(Expression.eq(Expression.get("Folder"), folder));
        }
        if (filter != null) {
            String key = filter.get("key");
            Object value = filter.get("value");
            String operator = filter.get("operator");

            // Only "==" produces an expression. "!=" is logged and any other operator is silently
            // ignored, so the result then depends on the folder test alone.
            switch (operator) {
                case "==":
                    // String values use the string overload of Expression.eq. Every other value is
                    // cast to Number, so a boolean or other non-numeric value makes this cast
                    // throw.
                    if (value instanceof String) {
                        expressions.add(Expression.eq(Expression.get(key), (String) value));
                    } else {
                        expressions.add(Expression.eq(Expression.get(key), (Number) value));
                    }
                    break;
                case "!=":
                    // 暂不支持
                    Log.i(TAG, "not implements");
                    break;
            }
        }

        // One test is returned unwrapped. Two tests are combined with all(), so a feature must
        // pass both. For example, folder "t1" with filter {key: "level", operator: "==", value: 3}
        // gives all(Folder == "t1", level == 3).
        if (expressions.size() == 1) {
            return expressions.get(0);
        } else if (expressions.size() > 1) {
            return Expression.all(expressions.toArray(new Expression[0]));
        } else {
            return null;
        }
    }

    /**
     * Reports the current camera area to plugin-intent listeners. The bounds are read from the
     * live projection at call time, so they reflect the camera after any move that triggered this
     * call.
     */
    protected void onMapVisibleRegionChange(boolean moving, boolean byUser) {
        LatLngBounds bounds = MapController.get().mbx().getProjection().getVisibleRegion().latLngBounds;
        Map<String, Object> map = new HashMap<>();
        map.put("lonWest", bounds.getLonWest());
        map.put("latSouth", bounds.getLatSouth());
        map.put("lonEast", bounds.getLonEast());
        map.put("latNorth", bounds.getLatNorth());

        int offset = 600;
        // Besides the visible bounds, the *Ext keys carry the bounds of a larger screen rectangle
        // whose edges lie offset pixels outside the view on every side; offset is in screen pixels,
        // not logical pixels.
        RectF extRect = new RectF(-offset, -offset, fv.getWidth() + offset, fv.getHeight() + offset);
        LatLngBounds extendBounds = MapController.get().getLatLngBounds(extRect);
        map.put("lonWestExt", extendBounds.getLonWest());
        map.put("latSouthExt", extendBounds.getLatSouth());
        map.put("lonEastExt", extendBounds.getLonEast());
        map.put("latNorthExt", extendBounds.getLatNorth());

        // Zoom comes from MapController and is sent unchanged. The two flags are passed through as
        // given, letting receivers tell a settled, programmatic report from a user drag in
        // progress.
        map.put("zoom", MapController.get().getZoom());
        map.put("moving", moving);
        map.put("byUser", byUser);
        // The update goes out as a plugin intent under the framework URI
        // "map_onVisibleRegionChange" rather than as a direct channel call. Receivers must
        // therefore subscribe to that URI.
        controller.sendPluginIntent(new PluginIntent(PluginIntent.frameworkUri("map_onVisibleRegionChange"), null, map, null));
    }

    class OnSetZZCTabBarVisibility implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The argument is unboxed into a primitive boolean, so a missing or null "visibility"
            // throws before the reply is sent.
            boolean visibility = call.argument("visibility");
            controller.eventListener().setZZCTabBarVisibility(visibility);
            result.success(null);
        }
    }

    class OnIsXposedExist implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Answers with the boolean that a new XposedCheckManager reports for the view's
            // context. A fresh checker is made on every call.
            result.success(new XposedCheckManager().isXposedExist(fv.getContext()));
        }
    }

    class OnIsRoot implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Answers with whatever RootCheckerUtils.isRoot returns for the view's context.
            result.success(RootCheckerUtils.isRoot(fv.getContext()));
        }
    }


    /**
     * Extends MapChannelCall, so it implements onCallMapCreated instead of onCall. When that
     * method runs is decided by MapChannelCall.
     */
    class OnSetLocationComponentEnable extends MapChannelCall {

        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg arg = new MapArg(call.arguments);
            // "enable" is unboxed, so it must be present and non-null.
            boolean enable = arg.get("enable");
            controller.eventListener().setLocationComponentEnabled(enable);
        }
    }

    /**
     * Sets the zoom and moves the camera so a given geographic point lands on a given screen
     * position.
     */
    class OnMapZoomAndMoveLatLonToPoint extends MapChannelCall {
        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg arg = new MapArg(call.arguments);
            double zoom = arg.get("zoom");

            MapArg from = arg.get("from");
            LatLng fromLatLng = new LatLng(from.get("lat"), from.get("lon"));

            MapArg to = arg.get("to");
            double x = to.get("x");
            double y = to.get("y");
            // Dart sends the target in logical pixels. They are converted to screen pixels here
            // because the map projection works in screen pixels.
            PointF screenPoint = new PointF(fv.fromLogicPixel(x), fv.fromLogicPixel(y));

            MapController.get().zoomAndMoveLatLngToScreenPos(fromLatLng, screenPoint, zoom);
            result.success(null);
        }
    }

    class OnCloseMap extends MapChannelCall {
        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            // The map listener is optional. Without one the call is still acknowledged with null.
            if (controller.mapEventListener() != null) {
                controller.mapEventListener().closeMap();
            }
            result.success(null);
        }
    }

    /**
     * Pans the map so the location now shown at the "from" coordinate ends up where the "to"
     * coordinate is shown. Both arguments are maps with "lat" and "lon" entries.
     */
    class OnMapMoveLatLonToLatLon extends MapChannelCall {
        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg args = new MapArg(call.arguments);
            MapArg from = args.get("from");
            MapArg to = args.get("to");

            LatLng fromLatLng = new LatLng(from.get("lat"), from.get("lon"));
            LatLng toLatLng = new LatLng(to.get("lat"), to.get("lon"));
            MapController.get().moveLatLngToLatLng(fromLatLng, toLatLng);
            result.success(null);
        }
    }

    /**
     * Inverse of map_latLonToScreenPos for a single point: logical pixels in, a geographic
     * position out.
     */
    class OnMapScreenPosToLatLon extends MapChannelCall {
        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg arg = new MapArg(call.arguments);
            double x = arg.get("x");
            double y = arg.get("y");
            // Converts to screen pixels before projecting, because fromScreenLocation expects the
            // map's own pixel space.
            PointF point = new PointF(fv.fromLogicPixel(x), fv.fromLogicPixel(y));

            LatLng latLng = MapController.get().mbx().getProjection().fromScreenLocation(point);
            Map<String, Object> result1 = new HashMap<>();
            // The reply uses the keys "lat" and "lng", while the request maps elsewhere in this
            // class use "lon".
            result1.put("lat", latLng.getLatitude());
            result1.put("lng", latLng.getLongitude());
            result.success(result1);
        }
    }

    class OnShowNotification implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Two identifiers are read. "notifyId" is a string and "notificationId" is unboxed
            // into an int, so the latter must be present.
            String notifyId = call.argument("notifyId");
            String title = call.argument("title");
            String desc = call.argument("desc");
            int notificationId = call.argument("notificationId");
            controller.eventListener().showNotification(notifyId, notificationId, title, desc);
        }
    }

    class OnCheckAppInstalled implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            String arguments = call.argument("pkg");
            // The result object is handed to the listener, which is responsible for the reply.
            controller.eventListener().checkAppInstalled(result, arguments);
        }
    }

    class OnOpenIntent implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Only "action" is required. The optional arguments become null, and flags becomes -1
            // when absent, which is how the listener can tell that no flags were given.
            String schemeOrAction = call.argument("action");
            String uri = call.hasArgument("uri") ? (String) call.argument("uri") : null;
            String pkg = call.hasArgument("pkg") ? (String) call.argument("pkg") : null;
            // The flags value is cast through Integer, so it must arrive as an int-sized value.
            int flags = call.hasArgument("flags") ? (int) call.argument("flags") : -1;
            controller.eventListener().openIntent(schemeOrAction, uri, pkg, flags);
        }
    }

    class OnGetPoiFavorites implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The listener receives the result and sends the favorites list itself.
            controller.eventListener().getPoiFavorites(result);
        }
    }

    class OnWXPreEntrust implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The whole argument payload is a single string, not a map.
            String arguments = (String) call.arguments;
            controller.eventListener().wxPreEntrust(arguments, result);
        }
    }

    class OnQueryLoginPlatformInfo implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            controller.eventListener().queryLoginPlatformInfo(result);
        }
    }

    class OnGetUserLocation implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The location reply comes from the listener through the passed result.
            controller.eventListener().getUserLocation(result);
        }
    }

    class OnStopLocationJob implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The payload is the bare job id string.
            String arguments = (String) call.arguments;
            controller.eventListener().stopLocationJob(arguments);
        }
    }

    class OnUpdateLocationJobList implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The payload is a list of maps, each holding "id", "startTime" and "endTime". The
            // whole list is converted before the listener is called, so the listener receives the
            // full replacement list at once.
            List<Map<String, Object>> arguments = (List<Map<String, Object>>) call.arguments;
            List<LocationJobEntity> jobList = new ArrayList<>();
            for (Map<String, Object> map : arguments) {
                // Both times are cast through Integer. Each value must therefore arrive as an
                // Integer; a Long or a null would throw here and stop the conversion.
                jobList.add(new LocationJobEntity((String) map.get("id"), (int) map.get("startTime"), (int) map.get("endTime")));
            }
            controller.eventListener().updateLocationJobs(jobList);
        }
    }

    class OnUpdateLocationJob implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            String id = call.argument("id");
            // As in the list variant, both times are unboxed from Integer and must be present.
            int startTime = call.argument("startTime");
            int endTime = call.argument("endTime");
            controller.eventListener().updateLocationJob(id, startTime, endTime);
        }
    }


    class OnMapRemovePin extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            // Pins are identified by their coordinates. Removal passes the same lat and lng that
            // were used when the pin was added.
            MapArg arg = new MapArg((Map<String, Object>) call.arguments());
            double lat = arg.get("lat");
            double lng = arg.get("lng");
            MapController.map().removePinMarker(lat, lng);
        }
    }

    class OnMapAddPin extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg arg = new MapArg((Map<String, Object>) call.arguments());
            double lat = arg.get("lat");
            double lng = arg.get("lng");
            // "moveTo" is unboxed, so the caller must always send it, even when false.
            boolean moveTo = arg.get("moveTo");
            MapController.map().addPinMarker(lat, lng);
            if (moveTo) {
                // Centres the camera on the new pin with animation. It passes 0 as the zoom
                // argument and offsets of 0 and 120 to MapController.moveTo.
                MapController.get().moveTo(fv.getContext(), 0, true, new LatLng(lat, lng), 0, 120);
            }
        }
    }

    class OnAESDecrypt implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The payload is the encrypted string itself. The decrypted value returned by the
            // shared AES instance is sent back as the reply.
            String arguments = (String) call.arguments;
            result.success(AES.getInstance().decrypt(arguments));
        }
    }

    class OnSubscribeMapVisibleRegionChange extends MapChannelCall {

        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            // Sends the current region at once, with both flags false, so a new subscriber gets an
            // initial state without waiting for a camera move. The region arrives as a plugin
            // intent, and the reply itself carries null.
            onMapVisibleRegionChange(false, false);
            result.success(null);
        }
    }

    /**
     * Adds a raster layer that draws from an already registered source, limited to the given zoom
     * range.
     */
    class OnMapAddRasterLayer extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg args = new MapArg(call.arguments);
            String layerId = args.get("layerId");
            String sourceId = args.get("sourceId");
            int minZoom = args.get("minZoom");
            int maxZoom = args.get("maxZoom");
            String aboveLayerId = args.get("aboveLayerId");
            String belowLayerId = args.get("belowLayerId");

            Style style = MapController.get().mbx().getStyle();
            RasterLayer rasterLayer = new RasterLayer(layerId, sourceId);
            rasterLayer.setMinZoom(minZoom);
            rasterLayer.setMaxZoom(maxZoom);
            try {
                // When both neighbours are given, belowLayerId takes precedence and aboveLayerId
                // is ignored. With neither, the layer goes on top of the stack.
                if (!TextUtils.isEmpty(belowLayerId)) {
                    style.addLayerBelow(rasterLayer, belowLayerId);
                } else if (!TextUtils.isEmpty(aboveLayerId)) {
                    style.addLayerAbove(rasterLayer, aboveLayerId);
                } else {
                    style.addLayer(rasterLayer);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "OnMapAddRasterLayer", e);
            }
            result.success(null);
        }
    }

    /**
     * Registers a raster tile source built from a single tile URL with a zoom range and tile size.
     * Layers added later by map_addRasterLayer refer to it by sourceId.
     */
    class OnMapAddRasterSource extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg args = new MapArg(call.arguments);
            String sourceId = args.get("sourceId");
            String url = args.get("url");
            int minZoom = args.get("minZoom");
            int maxZoom = args.get("maxZoom");
            // All three numbers are unboxed to int, so each must be sent and fit an int.
            int tileSize = args.get("tileSize");

            TileSet tileSet = new TileSet("", url);
            tileSet.setMinZoom(minZoom);
            tileSet.setMaxZoom(maxZoom);
            RasterSource source = new RasterSource(sourceId, tileSet, tileSize);
            // The source is added to the style that is current at call time.
            MapController.get().mbx().getStyle().addSource(source);
            result.success(null);
        }
    }

    class OnMapSetLayerVisibility extends MapChannelCall {
        @Override
        public void onCallMapCreated(MethodCall call, MethodCallResult result) {
            Style style = MapController.get().mbx().getStyle();
            // Takes a list of {layerId, visible} maps, so several layers can be toggled in one
            // call.
            ListArg<MapArg> listArg = new ListArg((List<Object>) call.arguments());
            for (MapArg arg : listArg) {
                String layerId = arg.get("layerId");
                boolean visible = arg.get("visible");

                Layer layer = style.getLayer(layerId);
                // Ids that match no layer in the current style are skipped silently rather than
                // reported.
                if (layer != null) {
                    // Mapbox layer visibility takes the strings "visible" or "none" rather than a
                    // boolean.
                    layer.setProperties(PropertyFactory.visibility(visible ? "visible" : "none"));
                }
            }
            result.success(null);
        }
    }

    /**
     * Registers a vector tile source from a single URL and a zoom range. The polygon, line and
     * symbol layer handlers can then draw it, choosing a tile layer through their sourceLayer
     * argument.
     */
    class OnMapAddVectorSource extends MapChannelCall {
        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg args = new MapArg(call.arguments);
            String sourceId = args.get("sourceId");
            int minZoom = args.get("minZoom");
            int maxZoom = args.get("maxZoom");
            String url = args.get("url");

            TileSet tileSet = new TileSet("", url);
            tileSet.setMinZoom(minZoom);
            tileSet.setMaxZoom(maxZoom);
            VectorSource source = new VectorSource(sourceId, tileSet);
            MapController.get().mbx().getStyle().addSource(source);
            result.success(null);
        }
    }

    class OnMapRemoveSource extends MapChannelCall {

        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            // Removes by id from the current style. The return value of removeSource is not
            // inspected, and Dart is told success either way.
            MapController.get().mbx().getStyle().removeSource((String) call.argument("sourceId"));
            result.success(null);
        }
    }

    /**
     * Creates or replaces a GeoJSON source from point data sent by Dart. The "points" list is read
     * differently depending on "geometryType".
     */
    class OnMapAddSource extends MapChannelCall {

        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg args = new MapArg(call.arguments);
            String sourceId = args.get("sourceId");

            String geoType = args.get("geometryType");
            ListArg<MapArg> points = new ListArg<MapArg>(args.get("points"));
            List<Feature> features = new LinkedList<>();

            // "Point" builds one feature per entry. "LineString" and "Polygon" build a single
            // feature from all entries. Any other type leaves the list empty, and the source then
            // holds an empty collection.
            switch (geoType) {
                case "Point":
                    for (MapArg a : points) {
                        // In point mode each entry wraps its coordinate in a "latLon" map and may
                        // carry its own "properties" JSON string.
                        MapArg coord = a.get("latLon");
                        // GeoJSON order is longitude first, so lon is passed before lat.
                        Point point = Point.fromLngLat(coord.get("lon"), coord.get("lat"));
                        String propStr = a.get("properties");
                        // An empty or missing properties string yields a feature with no
                        // properties. A non-empty string must parse as a JSON object.
                        JsonObject properties = !TextUtils.isEmpty(propStr) ? JsonParser.parseString(propStr).getAsJsonObject() : null;
                        Feature feature = Feature.fromGeometry(point, properties);
                        features.add(feature);
                    }
                    break;
                case "LineString":
                case "Polygon":
                    List<Point> pointList = new LinkedList<>();
                    // In line and polygon mode each entry is itself a {lat, lon} map, and the list
                    // order becomes the vertex order.
                    for (MapArg arg : points) {
                        pointList.add(Point.fromLngLat(arg.get("lon"), arg.get("lat")));
                    }

                    // Here the properties come from the top-level arguments, so the single feature
                    // gets one shared set.
                    String propertiesStr = args.get("properties");
                    JsonObject properties = !TextUtils.isEmpty(propertiesStr) ? JsonParser.parseString(propertiesStr).getAsJsonObject() : null;
                    if (geoType.equals("Polygon")) {
                        List<List<Point>> polygon = new LinkedList<>();
                        // The points form the only ring of the polygon, so no holes can be
                        // expressed through this call. The points are used as given.
                        polygon.add(pointList);
                        features.add(Feature.fromGeometry(
                                Polygon.fromLngLats(polygon),
                                properties));
                    } else {
                        features.add(Feature.fromGeometry(
                                LineString.fromLngLats(pointList),
                                properties));
                    }
                    break;
            }

            Style style = MapController.get().mbx().getStyle();
            // Reusing an existing source by id keeps any layers already bound to it and only swaps
            // their data. A new source is added only when the id is unknown.
            GeoJsonSource source = (GeoJsonSource) style.getSourceAs(sourceId);
            if (source != null) {
                source.setGeoJson(FeatureCollection.fromFeatures(features));
            } else {
                source = new GeoJsonSource(
                        sourceId, FeatureCollection.fromFeatures(features)
                );
                style.addSource(source);
            }
            result.success(null);
        }
    }

    class OnMapRemoveLayer extends MapChannelCall {

        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            // The payload is a plain list of layer ids, removed one by one in the given order.
            List<String> layers = (List<String>) call.arguments();
            Style style = MapController.get().mbx().getStyle();
            for (String l : layers) {
                style.removeLayer(l);
            }
            result.success(null);
        }
    }

    /**
     * Adds a fill layer whose colours are fixed and whose opacity follows the zoom level.
     */
    class OnMapAddPolygonLayer extends MapChannelCall {

        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            Style style = MapController.get().mbx().getStyle();

            MapArg arg = new MapArg(call.arguments);
            String layerId = arg.get("layerId");
            String source = arg.get("source");
            String sourceLayer = arg.get("sourceLayer");
            String topicId = arg.get("topicId");
            // Zoom limits and other scalar arguments are unboxed or dereferenced, so "minZoom",
            // "maxZoom", "sourceLayer" and "opacity" must all be present.
            int minZoom = arg.get("minZoom");
            int maxZoom = arg.get("maxZoom");
            String aboveLayerId = arg.get("aboveLayerId");
            MapArg filter = arg.get("filter");

            String color = arg.get("color");
            String outlineColor = arg.get("outlineColor");

            // Opacity arrives as [zoom, value] pairs, each turned into an interpolation stop in
            // the same order. Mapbox requires the stop zooms to be ascending.
            List<List<Object>> opacity = (List<List<Object>>) arg.get("opacity");
            Expression.Stop[] stops = new Expression.Stop[opacity.size()];
            int i = 0;
            for (List<Object> l : opacity) {
                stops[i++] = Expression.stop(l.get(0), l.get(1));
            }

            // Color.parseColor throws IllegalArgumentException for strings it cannot read. That
            // happens outside the try block below, so the call fails instead of only logging.
            // Exponential base 1 is linear interpolation: stops [[10, 0], [14, 0.6]] give an
            // opacity of 0.3 at zoom 12.
            FillLayer fillLayer = new FillLayer(layerId, source).withProperties(
                    PropertyFactory.fillColor(Color.parseColor(color)),
                    PropertyFactory.fillOutlineColor(Color.parseColor(outlineColor)),
                    PropertyFactory.fillOpacity(Expression.interpolate(
                            Expression.exponential(1f), Expression.zoom(),
                            stops
                    ))
            );
            // An empty sourceLayer means the source is not layered, as with a GeoJSON source. A
            // vector source needs the tile layer name here.
            if (!sourceLayer.isEmpty()) {
                fillLayer.setSourceLayer(sourceLayer);
            }

            // The topic id is used as the folder value, so features are kept only when their
            // "Folder" property equals it.
            Expression filterExp = getFilterExpression(topicId, filter);
            if (filterExp != null) {
                fillLayer.setFilter(filterExp);
            }

            fillLayer.setMinZoom(minZoom);
            fillLayer.setMaxZoom(maxZoom);
            try {
                // The layer goes on top unless a neighbour is named. Only placing it above another
                // layer is supported here.
                if (TextUtils.isEmpty(aboveLayerId)) {
                    style.addLayer(fillLayer);
                } else {
                    style.addLayerAbove(fillLayer, aboveLayerId);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "OnMapAddPolygonLayer", e);
            }
            result.success(null);
        }
    }

    /**
     * Adds a line layer with round caps and joins. Its width and opacity follow the zoom level,
     * its colour can come from a feature property, and a dash pattern is optional.
     */
    class OnMapAddLineLayer extends MapChannelCall {

        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            Style style = MapController.get().mbx().getStyle();

            MapArg arg = new MapArg(call.arguments);
            String layerId = arg.get("layerId");
            String source = arg.get("source");
            String sourceLayer = arg.get("sourceLayer");
            String topicId = arg.get("topicId");
            int minZoom = arg.get("minZoom");
            int maxZoom = arg.get("maxZoom");
            String aboveLayerId = arg.get("aboveLayerId");
            MapArg filter = arg.get("filter");

            List<Double> shape = (List<Double>) arg.get("shape");
            String color = arg.get("color");
            String colorKey = arg.get("colorKey");

            // Both lists hold [zoom, value] pairs, in the same shape as the polygon opacity stops.
            List<List<Object>> widthStops = (List<List<Object>>) arg.get("width");
            List<List<Object>> opacityStops = (List<List<Object>>) arg.get("opacity");

            // With linear interpolation, width stops [[10, 1], [16, 4]] give a width of 2.5 at
            // zoom 13.
            Expression.Stop[] sw = new Expression.Stop[widthStops.size()];
            int i = 0;
            for (List<Object> l : widthStops) {
                sw[i++] = Expression.stop(l.get(0), l.get(1));
            }

            Expression.Stop[] so = new Expression.Stop[opacityStops.size()];
            i = 0;
            for (List<Object> l : opacityStops) {
                so[i++] = Expression.stop(l.get(0), l.get(1));
            }

            LineLayer lineLayer = new LineLayer(layerId, source).withProperties(
                    PropertyFactory.lineCap("round"),
                    PropertyFactory.lineJoin("round"),
                    PropertyFactory.lineWidth(Expression.interpolate(
                            Expression.exponential(1f), Expression.zoom(),
                            sw
                    )),
                    PropertyFactory.lineOpacity(Expression.interpolate(
                            Expression.exponential(1f), Expression.zoom(),
                            so
                    ))
            );
            if (!sourceLayer.isEmpty()) {
                lineLayer.setSourceLayer(sourceLayer);
            }

            Expression filterExp = getFilterExpression(topicId, filter);
            if (filterExp != null) {
                lineLayer.setFilter(filterExp);
            }

            // The fallback colour is parsed even when colorKey is set, so "color" must always be a
            // valid colour string.
            int colorInt = Color.parseColor(color);
            if (colorKey.isEmpty()) {
                lineLayer.setProperties(
                        PropertyFactory.lineColor(colorInt)
                );
            } else {
                // Features that have the colorKey property are drawn in the colour stored in it.
                // Those without it use the parsed fallback colour.
                lineLayer.setProperties(
                        PropertyFactory.lineColor(Expression.switchCase(
                                Expression.has(colorKey), Expression.get(colorKey),
                                Expression.color(colorInt)
                        ))
                );
            }

            // An empty "shape" list leaves the line solid. Otherwise its numbers become the dash
            // array, converted from Double to Float as the property requires.
            if (!shape.isEmpty()) {
                Float[] dash = new Float[shape.size()];
                i = 0;
                for (Double n : shape) {
                    dash[i++] = n.floatValue();
                }
                lineLayer.setProperties(PropertyFactory.lineDasharray(dash));
            }

            lineLayer.setMinZoom(minZoom);
            lineLayer.setMaxZoom(maxZoom);
            try {
                if (TextUtils.isEmpty(aboveLayerId)) {
                    style.addLayer(lineLayer);
                } else {
                    style.addLayerAbove(lineLayer, aboveLayerId);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "OnMapAddLineLayer", e);
            }
            result.success(null);
        }
    }

    /**
     * Adds a symbol layer that shows one bundled icon image at each feature.
     */
    class OnMapAddPointSymbolLayer extends MapChannelCall {

        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            Style style = MapController.get().mbx().getStyle();

            MapArg arg = new MapArg(call.arguments);
            String layerId = arg.get("layerId");
            String source = arg.get("source");
            String sourceLayer = arg.get("sourceLayer");
            String topicId = arg.get("topicId");
            boolean ignorePlacement = arg.get("ignorePlacement");
            int minZoom = arg.get("minZoom");
            int maxZoom = arg.get("maxZoom");
            MapArg filter = arg.get("filter");

            String icon = arg.get("icon");
            List<Double> offset = (List<Double>) arg.get("offset");

            // The icon is read from the APK assets using the density-adjusted path. An IOException
            // is logged and leaves bitmap null.
            Bitmap bitmap = null;
            try {
                AssetManager am = fv.getResources().getAssets();
                InputStream is = am.open(getAssetIconPath(icon));
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "OnMapAddPointSymbolLayer decodeStream exception, iconPath:" + icon, e);
            }
            // If the asset could not be opened or decoded, neither the image nor the layer is
            // added. Dart still receives a success reply.
            if (bitmap != null) {
                // The image is registered under the original icon string, not the asset path, and
                // iconImage below uses the same key.
                style.addImage(icon, bitmap);

                SymbolLayer symbolLayer = new SymbolLayer(layerId, source).withProperties(
                        PropertyFactory.iconImage(icon),
                        PropertyFactory.iconOffset(new Float[]{offset.get(0).floatValue(), offset.get(1).floatValue()}),
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.iconIgnorePlacement(ignorePlacement)
                );
                if (!sourceLayer.isEmpty()) {
                    symbolLayer.setSourceLayer(sourceLayer);
                }

                Expression filterExp = getFilterExpression(topicId, filter);
                if (filterExp != null) {
                    symbolLayer.setFilter(filterExp);
                }

                symbolLayer.setMinZoom(minZoom);
                symbolLayer.setMaxZoom(maxZoom);
                // Unlike the fill and line handlers, this call has no try block and no neighbour
                // option, so the layer always goes on top and Style errors propagate.
                style.addLayer(symbolLayer);
            }
            result.success(null);
        }
    }

    class OnMapLatLonToScreenPos extends MapChannelCall {

        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            // The input is a flat list of alternating latitude and longitude values, so its length
            // must be even. The output is a flat list of x and y pairs in logical pixels, in the
            // same order.
            List<Double> objects = (List<Double>) call.arguments();
            Projection projection = MapController.get().mbx().getProjection();
            List<Double> screenPos = new ArrayList<>(objects.size());
            // Steps by two so each iteration reads one lat/lon pair. For example, [30.0, 120.0,
            // 31.0, 121.0] yields [x0, y0, x1, y1].
            for (int i = 0; i < objects.size(); i += 2) {
                PointF point = projection.toScreenLocation(new LatLng(objects.get(i), objects.get(i + 1)));
                // Projection gives screen pixels, which are converted back to logical pixels for
                // Dart.
                screenPos.add((double) fv.toLogicPixel(point.x));
                screenPos.add((double) fv.toLogicPixel(point.y));
            }
            result.success(screenPos);
        }
    }

    /**
     * Frames a set of points, optionally with custom padding, subject to a minimum zoom that
     * MapController handles.
     */
    class OnMapZoomToBounds extends MapChannelCall {
        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapArg arg = new MapArg(call.arguments);

            double minZoom = arg.get("minZoom");
            ListArg<MapArg> listArg = new ListArg((List<Object>) arg.get("points"));
            List<LatLng> latLngs = new LinkedList<>();
            for (MapArg m : listArg) {
                double lat = m.get("lat");
                double lng = m.get("lon");
                latLngs.add(new LatLng(lat, lng));
            }
            boolean animate = arg.get("animate");

            MapArg margin = arg.get("margin");
            // Margins are sent in logical pixels. They are converted to screen pixels and
            // truncated to int. Without a margin map the default padding from
            // getBoundsOffsetCamera is used, including the floating bar allowance.
            if (margin != null) {
                double left = margin.get("left");
                double top = margin.get("top");
                double right = margin.get("right");
                double bottom = margin.get("bottom");
                MapController.get().zoomToBounds(minZoom, getBoundsOffsetCamera(latLngs,
                        (int) fv.fromLogicPixel(left), (int) fv.fromLogicPixel(top),
                        (int) fv.fromLogicPixel(right), (int) fv.fromLogicPixel(bottom)), animate);
            } else {
                MapController.get().zoomToBounds(minZoom, getBoundsOffsetCamera(latLngs), animate);
            }
            result.success(null);
        }
    }

    class OnMapZoomOut extends MapChannelCall {

        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapController.get().zoomOut();
            result.success(null);
        }
    }

    class OnMapZoomIn extends MapChannelCall {

        @Override
        void onCallMapCreated(MethodCall call, MethodCallResult result) {
            MapController.get().zoomIn();
            result.success(null);
        }
    }

    /**
     * Implemented as a plain ChannelCall, not a MapChannelCall, so it runs through onCall
     * directly. Every argument is unboxed and must be present.
     */
    class OnMapMoveTo implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {

            MapArg arg = new MapArg(call.arguments);

            MapArg latLon = arg.get("latLon");
            double lat = latLon.get("lat");
            double lon = latLon.get("lon");
            LatLng latLng = new LatLng(lat, lon);

            double zoom = arg.get("zoom");
            boolean animate = arg.get("animate");
            double offsetX = arg.get("offsetX");
            double offsetY = arg.get("offsetY");

            // The offsets are narrowed to float and passed to MapController.moveTo together with
            // the zoom and animation flag.
            MapController.get().moveTo(fv.getContext(), zoom, animate, latLng, (float) offsetX, (float) offsetY);
            result.success(null);
        }
    }

    class OnSaveImageToGallery implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The payload is the raw encoded image bytes, which the listener saves.
            byte[] data = (byte[]) call.arguments;
            controller.eventListener().saveImageToGallery(data);
            result.success(null);
        }
    }

    class OnGetUserAgent implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            controller.eventListener().getUserAgent(result);
        }
    }

    class MakePhoneCall implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The payload is the number string itself. An empty or null number is skipped, but
            // success is still replied.
            String phoneNumber = (String) call.arguments;
            if (!TextUtils.isEmpty(phoneNumber)) {
                controller.eventListener().call(phoneNumber);
            }
            result.success(null);
        }
    }

    class OnSetFavorite implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Every argument is unboxed, so a missing lat, lng, isFavorite, showAlert, poiId or
            // poiType throws before the listener is reached. The listener receives the result and
            // replies itself.
            double lat = call.argument("lat");
            double lng = call.argument("lng");
            String name = call.argument("name");
            boolean isFavorite = call.argument("isFavorite");
            boolean showAlert = call.argument("showAlert");
            int poiId = call.argument("poiId");
            int poiType = call.argument("poiType");
            controller.eventListener().onSetFavorite(isFavorite, new LatLng(lat, lng), name, poiId, poiType, showAlert, result);
        }
    }

    class IsPoiFavourite implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The coordinates are unboxed before the try block, so only failures inside the try
            // fall back to a null reply.
            double lat = call.argument("lat");
            double lng = call.argument("lng");
            String name = call.argument("name");
            try {
                LatLng latLng = new LatLng(lat, lng);
                controller.eventListener().isPoiFavourite(name, latLng, result);
            } catch (Exception e) {
                LogUtils.e(TAG, "IsPoiFavourite", e);
                result.success(null);
            }
        }
    }

    class OnSendPluginIntent implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Forwards the raw argument payload to the controller, which interprets it as a plugin
            // intent.
            controller.dispatchPluginIntent(call.arguments);
            result.success(null);
        }
    }

    class OnIsBindWeChat implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            controller.eventListener().isBindWeChat(result);
        }
    }

    class OnBindWeChat implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            controller.eventListener().bindWeChat(result);
        }
    }

    class OnLaunchMiniProgram implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // All three values are required, and the type is unboxed into an int.
            String originId = call.argument("miniProgramId");
            String path = call.argument("miniProgramPath");
            int type = call.argument("miniProgramType");

            controller.eventListener().launchMiniProgram(originId, path, type);
            result.success(null);
        }
    }

    class OnOpenPageByScheme implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            String schemeUrl = call.argument("schemeUrl");
            controller.eventListener().openPageByScheme(schemeUrl);
            result.success(null);
        }
    }

    class OnQueryUserInfo implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            controller.eventListener().queryLoginUserInfo(result);
        }
    }

    class OnQueryLoginUserId implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            controller.eventListener().queryLoginUserId(result);
        }
    }

    class OnQueryLoginCookies implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            controller.eventListener().queryLoginCookies(result);
        }
    }

    class OnSubscribeLoginState implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Only acknowledges the subscription. Actual changes reach Dart through
            // onLoginStateChange.
            result.success(null);
        }
    }

    class OnOpenWebView implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            String url = call.argument("url");
            // The header and configuration maps are passed through unchanged.
            // "usingExternalBrowser" is unboxed and must be sent.
            Map<String, String> header = call.argument("header");
            Map<String, Object> configs = call.argument("configurations");
            boolean external = call.argument("usingExternalBrowser");

            controller.eventListener().openWebView(url, header, configs, external);
            result.success(null);
        }
    }

    class OnLogin implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The source URL is forwarded to the listener, and the reply is sent without waiting
            // for the login to finish.
            String sourceUrl = call.argument("sourceUrl");
            controller.eventListener().onLogin(sourceUrl);
            result.success(null);
        }
    }

    class OnQueryLoginStatus implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            controller.eventListener().isLogin(result);
        }
    }

    class OnStatisticsRecord implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {

            // The reported event name is the primary event alone, or "primary.second" when a
            // non-empty secondEvent is sent. For example, "search" and "click" become
            // "search.click".
            String primaryEvent = call.argument("primaryEvent");
            String secondEvent = null;
            if (call.hasArgument("secondEvent")) {
                secondEvent = call.argument("secondEvent");
            }
            // The "arguments" map must be present, because its key set is read directly.
            Map<String, Object> map = call.argument("arguments");
            JSONObject jsonObject = new JSONObject();
            for (String key : map.keySet()) {
                try {
                    // Each entry is copied into a JSONObject. A key that JSONObject rejects is
                    // printed and skipped, and the remaining keys are still copied.
                    jsonObject.put(key, map.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Without a listener the event is dropped, but Dart still receives a success reply.
            if (controller.eventListener() != null) {
                controller.eventListener().eventReport(!TextUtils.isEmpty(secondEvent) ? primaryEvent + "." + secondEvent : primaryEvent, jsonObject);
            }
            result.success(null);
        }
    }
}
