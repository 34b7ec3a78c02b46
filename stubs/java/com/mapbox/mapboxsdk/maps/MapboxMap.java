/* Stand-in for the Mapbox Maps SDK's MapboxMap: no renderer. It keeps the camera (clamped to the zoom range and
   target bounds), the style, the listeners and the location component, and calls back as the map would:
   camera moves report started/move/idle (animations end after their duration on the main looper), setStyle
   fetches the style JSON (http(s) through HttpRequestUtil's OkHttp client, asset://, file://) off the main
   thread and builds its sources and layers, then calls the style-loaded callback on the main looper; a tap on the
   map view reaches the click listeners; queryRenderedFeatures hit-tests the points of the GeoJSON sources of the
   visible layers (filters applied) near the screen point. */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps camera, style and listener state in fields and renders nothing, so unlike the SDK no frame
 * or tile is ever drawn, and the rendering-frame callback fires once per loaded style rather than
 * per frame.
 */
public final class MapboxMap {
    /** Stand-in: the pixel radius within which a tap hits a rendered point. */
    static final float HIT_RADIUS = 24f;
    static final int DEFAULT_ANIMATION_MS = 300;

    private final MapView mapView;
    private final MapboxMapOptions options;
    private final Projection projection;
    private final UiSettings uiSettings;
    private final LocationComponent locationComponent = new LocationComponent();
    private final Handler main = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition;
    private LatLngBounds targetBounds;
    private Style style;
    private int styleGeneration;
    private boolean debugActive;
    private Runnable pendingAnimation;
    private CancelableCallback pendingCallback;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;

    private final List<OnMapClickListener> mapClickListeners = new CopyOnWriteArrayList<>();
    private final List<OnMapLongClickListener> mapLongClickListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveStartedListener> moveStartedListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveListener> moveListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveCanceledListener> moveCanceledListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraIdleListener> idleListeners = new CopyOnWriteArrayList<>();

    MapboxMap(MapView mapView, MapboxMapOptions options) {
        this.mapView = mapView;
        this.options = options;
        this.projection = new Projection(this, mapView);
        this.uiSettings = new UiSettings(mapView.compassView, options);
        this.debugActive = options.getDebugActive();
        CameraPosition start = options.getCamera();
        cameraPosition = clamp(start != null && start.target != null ? merge(CameraPosition.DEFAULT, start) : CameraPosition.DEFAULT);
    }

    // ---- style ----

    public void setStyle(String uri) {
        setStyle(uri, null);
    }

    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        final int generation = ++styleGeneration;
        style = null;
        mapView.notifyWillStartLoadingMap();
        Context context = mapView.getContext();
        Thread loader = new Thread(() -> {
            try {
                Style loaded = Style.fromJson(uri, read(context, uri));
                main.post(() -> {
                    if (generation != styleGeneration || mapView.isDestroyed()) {
                        return;
                    }
                    loaded.setFullyLoaded();
                    style = loaded;
                    if (callback != null) {
                        callback.onStyleLoaded(loaded);
                    }
                    mapView.notifyDidFinishLoadingMap();
                    mapView.notifyDidFinishRenderingFrame(true);
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (generation == styleGeneration && !mapView.isDestroyed()) {
                        mapView.notifyDidFailLoadingMap(String.valueOf(e.getMessage()));
                    }
                });
            }
        }, "mapbox-style-loader");
        loader.setDaemon(true);
        loader.start();
    }

    private static String read(Context context, String uri) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            try (Response response = HttpRequestUtil.getOkHttpClient().newCall(new Request.Builder().url(uri).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP status code " + response.code() + " for " + uri);
                }
                return response.body().string();
            }
        }
        InputStream in;
        if (uri.startsWith("asset://")) {
            in = context.getAssets().open(uri.substring("asset://".length()));
        } else if (uri.startsWith("file://")) {
            in = new FileInputStream(new File(uri.substring("file://".length())));
        } else {
            throw new IOException("unsupported style url " + uri);
        }
        try (InputStream is = in) {
            byte[] buf = new byte[8192];
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The loaded style, or null while none is fully loaded. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void cycleDebugOptions() {
        // Only flips a flag; the SDK also draws tile borders and other debug overlays while it is
        // on.
        debugActive = !debugActive;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds latLngBounds) {
        targetBounds = latLngBounds;
        cameraPosition = clamp(cameraPosition);
    }

    public void moveCamera(CameraUpdate update) {
        moveCamera(update, null);
    }

    public void moveCamera(CameraUpdate update, CancelableCallback callback) {
        CameraPosition target = clamp(update.getCameraPosition(this));
        cancelPendingAnimation();
        notifyMoveStarted(OnCameraMoveStartedListener.REASON_API_ANIMATION);
        cameraPosition = target;
        for (OnCameraMoveListener l : moveListeners) {
            l.onCameraMove();
        }
        main.post(() -> {
            if (callback != null) {
                callback.onFinish();
            }
            for (OnCameraIdleListener l : idleListeners) {
                l.onCameraIdle();
            }
        });
    }

    public void easeCamera(CameraUpdate update, int durationMs) {
        animateCamera(update, durationMs, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    /** The camera reaches the target after durationMs on the main looper; a later move cancels it. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // Unlike the SDK, no frames are interpolated: getCameraPosition keeps the old position for
        // the whole duration, then the jump to the target and a single onCameraMove happen
        // together; easeCamera takes this same path with no easing of its own.
        CameraPosition target = clamp(update.getCameraPosition(this));
        cancelPendingAnimation();
        notifyMoveStarted(OnCameraMoveStartedListener.REASON_API_ANIMATION);
        Runnable end = new Runnable() {
            @Override
            public void run() {
                if (pendingAnimation != this) {
                    return;
                }
                pendingAnimation = null;
                pendingCallback = null;
                cameraPosition = target;
                for (OnCameraMoveListener l : moveListeners) {
                    l.onCameraMove();
                }
                if (callback != null) {
                    callback.onFinish();
                }
                for (OnCameraIdleListener l : idleListeners) {
                    l.onCameraIdle();
                }
            }
        };
        pendingAnimation = end;
        pendingCallback = callback;
        main.postDelayed(end, Math.max(0, durationMs));
    }

    public void resetNorth() {
        animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(cameraPosition).bearing(0).build()));
    }

    private void cancelPendingAnimation() {
        if (pendingAnimation == null) {
            return;
        }
        main.removeCallbacks(pendingAnimation);
        CancelableCallback cb = pendingCallback;
        pendingAnimation = null;
        pendingCallback = null;
        for (OnCameraMoveCanceledListener l : moveCanceledListeners) {
            l.onCameraMoveCanceled();
        }
        if (cb != null) {
            cb.onCancel();
        }
    }

    private void notifyMoveStarted(int reason) {
        for (OnCameraMoveStartedListener l : moveStartedListeners) {
            l.onCameraMoveStarted(reason);
        }
    }

    private static CameraPosition merge(CameraPosition base, CameraPosition wanted) {
        return new CameraPosition(wanted.target != null ? wanted.target : base.target,
                wanted.zoom >= 0 ? wanted.zoom : base.zoom,
                wanted.tilt >= 0 ? wanted.tilt : base.tilt,
                wanted.bearing >= 0 ? wanted.bearing : base.bearing);
    }

    private CameraPosition clamp(CameraPosition p) {
        double zoom = Math.max(options.getMinZoomPreference(), Math.min(options.getMaxZoomPreference(), p.zoom));
        LatLng t = p.target;
        if (targetBounds != null && t != null && !targetBounds.contains(t)) {
            t = new LatLng(Math.max(targetBounds.getLatSouth(), Math.min(targetBounds.getLatNorth(), t.getLatitude())),
                    Math.max(targetBounds.getLonWest(), Math.min(targetBounds.getLonEast(), t.getLongitude())));
        }
        // Tilt is only kept non-negative here, while the SDK also caps it at its maximum tilt, so
        // a tilt of 80 stays 80 in this stub.
        return new CameraPosition(t, zoom, Math.max(0, p.tilt), Math.max(0, p.bearing));
    }

    // ---- taps and rendered features ----

    /** Stand-in plumbing (MapView's tap): the click listeners in order until one consumes it. */
    boolean onTap(PointF screenPoint) {
        LatLng point = projection.fromScreenLocation(screenPoint);
        for (OnMapClickListener l : mapClickListeners) {
            if (l.onMapClick(point)) {
                return true;
            }
        }
        return false;
    }

    boolean onLongTap(PointF screenPoint) {
        LatLng point = projection.fromScreenLocation(screenPoint);
        for (OnMapLongClickListener l : mapLongClickListeners) {
            if (l.onMapLongClick(point)) {
                return true;
            }
        }
        return false;
    }

    public List<Feature> queryRenderedFeatures(PointF coordinates, String... layerIds) {
        return queryRenderedFeatures(coordinates, null, layerIds);
    }

    public List<Feature> queryRenderedFeatures(PointF coordinates, Expression filter, String... layerIds) {
        // The SDK returns features whose rendered shape covers the point; this stub instead takes
        // a 48 by 48 pixel box (HIT_RADIUS on each side) and, in query, keeps only Point
        // geometries, so lines and polygons are never returned.
        return query(new RectF(coordinates.x - HIT_RADIUS, coordinates.y - HIT_RADIUS,
                coordinates.x + HIT_RADIUS, coordinates.y + HIT_RADIUS), filter, layerIds);
    }

    public List<Feature> queryRenderedFeatures(RectF coordinates, String... layerIds) {
        return query(coordinates, null, layerIds);
    }

    /** Top layer first, as the SDK; only points of visible layers in their zoom range are hit. */
    private List<Feature> query(RectF box, Expression filter, String... layerIds) {
        List<Feature> out = new ArrayList<>();
        Style s = getStyle();
        if (s == null) {
            return out;
        }
        List<String> wanted = layerIds == null || layerIds.length == 0 ? null : Arrays.asList(layerIds);
        List<Layer> layers = s.getLayers();
        double zoom = cameraPosition.zoom;
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if ((wanted != null && !wanted.contains(layer.getId()))
                    || Property.NONE.equals(layer.getVisibility().getValue())
                    || zoom < layer.getMinZoom() || zoom >= layer.getMaxZoom()) {
                continue;
            }
            Source source = layer.getSourceId() != null ? s.getSource(layer.getSourceId()) : null;
            if (source == null) {
                continue;
            }
            for (Feature f : source.getFeatures()) {
                if (!(f.geometry() instanceof Point)
                        || (layer.getFilter() != null && !Boolean.TRUE.equals(layer.getFilter().evaluate(f, zoom)))
                        || (filter != null && !Boolean.TRUE.equals(filter.evaluate(f, zoom)))) {
                    continue;
                }
                Point p = (Point) f.geometry();
                PointF screen = projection.toScreenLocation(new LatLng(p.latitude(), p.longitude()));
                if (box.contains(screen.x, screen.y)) {
                    out.add(f);
                }
            }
        }
        return out;
    }

    // ---- listeners ----

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.remove(listener);
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListeners.add(listener);
    }

    public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListeners.add(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListeners.add(listener);
    }

    public void removeOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListeners.remove(listener);
    }

    public void addOnCameraMoveCancelListener(OnCameraMoveCanceledListener listener) {
        moveCanceledListeners.add(listener);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // Stored only: this stub has no markers, so the marker click listener, info-window adapter
        // and info-window click listener are never called, unlike in the SDK's annotation support.
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(LatLng point);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 2;
        int REASON_API_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        android.view.View getInfoWindow(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        boolean onInfoWindowClick(Marker marker);
    }
}
