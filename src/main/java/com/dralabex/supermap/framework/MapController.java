/*
 * Process-wide singleton that owns the active MapboxMap and relays its camera events to registered
 * MapListeners. init resets state and creates the listener list. onMapReady stores the map,
 * resizes some POI icons, subscribes to the four camera events and tells listeners the map exists.
 * Camera callbacks then pass along whether the move was started by the user. The camera helpers
 * act on the stored map, so they need onMapReady to have run, which isMapCreated reports.
 */
package com.dralabex.supermap.framework;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.turf.TurfJoins;
import com.dralabex.map.location.Location;
import com.dralabex.module.common.file.AssetsUtil;
import com.dralabex.module.common.widget.UIUtil;
import com.dralabex.sdk.MapCommonInterfaceImp;

import java.util.LinkedList;
import java.util.List;

public class MapController implements MapboxMap.OnCameraMoveStartedListener, MapboxMap.OnCameraMoveListener, MapboxMap.OnCameraIdleListener, MapboxMap.OnCameraMoveCanceledListener {

    /**
     * Every callback has an empty default, so subclasses override only the events they need.
     */
    public static class MapListener {
        protected void onCameraIdle(boolean byUser) {

        }

        protected void onCameraMoveStarted(boolean byUser) {

        }

        protected void onCameraMove(boolean byUser) {

        }

        protected void onCameraMoveCanceled() {

        }

        /**
         *
         * @return true: remove this listener
         */
        protected boolean onMapCreated() {
            return false;
        }
    }

    private static final MapController instance = new MapController();

    public static MapController get() {
        return instance;
    }

    private MapboxMap map;

    private String dataDir;

    private boolean isTestEnv;

    private MapExtInterface mapIf;

    /**
     * Parsed on the first isInsideMainland call and reused afterwards.
     */
    private MultiPolygon mainlandPoly;

    private Location location;

    public static MapExtInterface map() {
        return instance.mapIf;
    }

    /**
     * Loads and parses the GeoJSON asset once, then tests whether the point lies inside the
     * multipolygon; GeoJSON points take longitude first.
     */
    public boolean isInsideMainland(LatLng latLng) {
        if (mainlandPoly == null) {
            String chinaMainLandGeoJson = AssetsUtil.getAssets2Str("China_Mainland.geojson");
            mainlandPoly = MultiPolygon.fromJson(chinaMainLandGeoJson);
        }
        return TurfJoins.inside(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()), mainlandPoly);
    }

    public static class MapExtInterface extends MapCommonInterfaceImp {

        public MapExtInterface(Context context, MapboxMap map) {
            super(context, map);
        }

        @Override
        public boolean isScreenCenterInChinaMainland() {
            MapboxMap mapboxMap = MapController.get().map;
            // Reads the singleton's stored map instead of the one given to the constructor, and
            // answers false until a map is stored.
            return mapboxMap != null && MapController.get().isInsideMainland(mapboxMap.getCameraPosition().target);
        }
    }

    public void init(Context context, String dataDir, boolean isTestEnv) {
        init(context, dataDir, isTestEnv, null);
    }

    /**
     * Must run before addMapListener, because it creates the listener list. Calling it again
     * discards every listener and the map registered so far. If a map is passed, it is wired up immediately.
     */
    public void init(Context context, String dataDir, boolean isTestEnv, MapboxMap map) {
        this.dataDir = dataDir;
        this.isTestEnv = isTestEnv;
        listeners = new LinkedList<>();
        this.map = null;
        this.mapIf = null;
        if (map != null) {
            onMapReady(context, map);
        }
    }

    public void onMapReady(Context context, MapboxMap map) {
        // Both fields are set before any listener runs, so onMapCreated callbacks see isMapCreated
        // as true and can use map().
        this.mapIf = new MapExtInterface(context, map);
        this.map = map;
        //调整app内poi标注点的大小
        for (Layer layer : new Layer[]{
                map.getStyle().getLayer("poi-attraction-ttplay"),
                map.getStyle().getLayer("poi-company-ttlogo"),
                map.getStyle().getLayer("poi-attraction-landmark")
        }) {
            // Layers absent from the loaded style come back as null and are skipped.
            if (layer != null) {
                layer.setProperties(PropertyFactory.iconSize(1f));
            }
        }
        map.addOnCameraMoveStartedListener(this);
        map.addOnCameraMoveListener(this);
        map.addOnCameraIdleListener(this);
        map.addOnCameraMoveCancelListener(this);
        // Listeners that return true are collected and removed after the loop, because removing
        // from a LinkedList while iterating it throws ConcurrentModificationException.
        List<MapListener> removeList = new LinkedList<>();
        for (MapListener listener : listeners) {
            if (listener.onMapCreated()) {
                removeList.add(listener);
            }
        }
        listeners.removeAll(removeList);
    }

    /**
     * Set at each move start and reused by the following move and idle events, so those report the
     * origin of the move that started them.
     */
    private boolean _byUser = false;

    /**
     * Created by init and null before it, so addMapListener and the camera callbacks need init to
     * have run first.
     */
    private List<MapListener> listeners;

    public void addMapListener(MapListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void onCameraIdle() {
        for (MapListener listener : listeners) {
            listener.onCameraIdle(_byUser);
        }
    }

    @Override
    public void onCameraMoveCanceled() {
        for (MapListener listener : listeners) {
            listener.onCameraMoveCanceled();
        }
    }

    @Override
    public void onCameraMove() {
        for (MapListener listener : listeners) {
            listener.onCameraMove(_byUser);
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Reason 1 is the Mapbox REASON_API_GESTURE constant, a user gesture; developer and API
        // animations count as not by the user.
        _byUser = reason == 1;
        for (MapListener listener : listeners) {
            listener.onCameraMoveStarted(_byUser);
        }
    }

    public MapboxMap mbx() {
        return map;
    }

    public void restrictMapArea(double minLat, double minLon, double maxLat, double maxLon) {
        map.setLatLngBoundsForCameraTarget(LatLngBounds.from(minLat, minLon, maxLat, maxLon));
    }

    /**
     * Shifts the camera so that fromLatLng ends up where toLatLng appears now, by moving the
     * target by the opposite of the from-to offset.
     */
    public void moveLatLngToLatLng(LatLng fromLatLng, LatLng toLatLng) {
        map.animateCamera(CameraUpdateFactory.newLatLng(deltaLatLng(fromLatLng, toLatLng)));
    }

    /**
     * A negative toZoom, or the current zoom, means no zoom change and only an animated shift.
     * Otherwise the zoom runs first over 100 ms. The screen point is converted only on finish,
     * because the LatLng under it depends on the new zoom. A cancelled zoom skips the shift.
     */
    public void zoomAndMoveLatLngToScreenPos(LatLng fromLatLng, PointF point, double toZoom) {
        if (toZoom < 0 || toZoom == map.getCameraPosition().zoom) {
            moveLatLngToLatLng(fromLatLng, map.getProjection().fromScreenLocation(point));
        } else {
            map.animateCamera(CameraUpdateFactory.zoomTo(toZoom), 100, new MapboxMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    LatLng toLatLng = map.getProjection().fromScreenLocation(point);
                    map.moveCamera(CameraUpdateFactory.newLatLng(deltaLatLng(fromLatLng, toLatLng)));
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * With target (10, 20), from (11, 20) and to (12, 20), the new target is (9, 20), so
     * fromLatLng then sits 2 degrees north of the center, where toLatLng was.
     */
    private LatLng deltaLatLng(LatLng fromLatLng, LatLng toLatLng) {
        final double dLat = toLatLng.getLatitude() - fromLatLng.getLatitude();
        final double dLon = toLatLng.getLongitude() - fromLatLng.getLongitude();
        LatLng target = map.getCameraPosition().target;
        return new LatLng(target.getLatitude() - dLat, target.getLongitude() - dLon);
    }

    /**
     * A zoom of 0 or less keeps the current zoom. Otherwise the zoom is applied first and the
     * offset is computed in the callback, since the same dip offset maps to a different LatLng at
     * each zoom.
     */
    public void moveTo(Context context, double zoom, final boolean animate, final LatLng latLng, final float horizontalOffsetDip, final float verticalOffsetDip) {
        if (zoom > 0) {
            map.moveCamera(CameraUpdateFactory.zoomTo(zoom), new MapboxMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    CameraUpdate update = getPointOffsetCamera(context, latLng, horizontalOffsetDip, verticalOffsetDip);
                    if (animate) {
                        map.animateCamera(update);
                    } else {
                        map.moveCamera(update);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            CameraUpdate update = getPointOffsetCamera(context, latLng, horizontalOffsetDip, verticalOffsetDip);
            if (animate) {
                map.animateCamera(update);
            } else {
                map.moveCamera(update);
            }
        }
    }

    public CameraUpdate getPointOffsetCamera(Context context, LatLng latLng, float horizontalOffsetDip, float verticalOffsetDip) {
        return CameraUpdateFactory.newLatLng(getLatLngByOffset(context, latLng, horizontalOffsetDip, verticalOffsetDip));
    }

    /**
     * Offsets latLng on screen at the current zoom: project it to pixels, add the dip values
     * converted to pixels, and project back. Positive values move right and down, since screen y
     * grows downward.
     */
    public LatLng getLatLngByOffset(Context context, LatLng latLng, float horizontalOffsetDip, float verticalOffsetDip) {
        final PointF rawPoint = get().mbx().getProjection().toScreenLocation(latLng);
        rawPoint.x += (float) UIUtil.dip2px(context, horizontalOffsetDip);
        rawPoint.y += (float) UIUtil.dip2px(context, verticalOffsetDip);
        return get().mbx().getProjection().fromScreenLocation(rawPoint);
    }

    public String getDataDir() {
        return dataDir;
    }

    public boolean isTestEnv() {
        return isTestEnv;
    }

    public LatLngBounds getLatLngBounds(RectF rect) {
        return LatLngUtils.getLatLngBounds(rect, map);
    }

    public double getZoom() {
        return map.getCameraPosition().zoom;
    }

    public boolean isMapCreated() {
        return map != null;
    }

    /**
     * Once the camera update finishes, raises the zoom to minZoom if the result came out lower; a
     * minZoom of 0 or less turns this off, and a cancelled update skips the check.
     */
    public void zoomToBounds(double minZoom, CameraUpdate cameraUpdate, boolean animate) {
        if (animate) {
            map.animateCamera(cameraUpdate, new MapboxMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (minZoom > 0 && map.getCameraPosition().zoom < minZoom) {
                        map.moveCamera(CameraUpdateFactory.zoomTo(minZoom));
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            map.moveCamera(cameraUpdate, new MapboxMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (minZoom > 0 && map.getCameraPosition().zoom < minZoom) {
                        map.moveCamera(CameraUpdateFactory.zoomTo(minZoom));
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    public void zoomIn() {
        map.animateCamera(CameraUpdateFactory.zoomIn());
    }

    public void zoomOut() {
        map.animateCamera(CameraUpdateFactory.zoomOut());
    }

    public boolean isSatelliteStyleEnabled() {
        Layer layer = map.getStyle().getLayer("satellite_poi_layer");
        // A layer counts as enabled only when the style contains it and its visibility property is
        // "visible".
        return layer != null && ((String)layer.getVisibility().value).equals("visible");
    }

    public boolean isAMapStyleEnabled() {
        Layer layer = map.getStyle().getLayer("amap_raster_layer");
        return layer != null && ((String)layer.getVisibility().value).equals("visible");
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return this.location;
    }
}
