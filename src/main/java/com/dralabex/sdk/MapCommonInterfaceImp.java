/*
 * Implements MapCommonInterface by delegating to one MapboxMap, its Projection and its current
 * Style. Pins are built as one GeoJSON source plus one symbol layer per pin, with ids made from
 * the coordinates' string form, so adding and removing a pin must use the same lat/lng values.
 * Feature queries filter the style's layers by id prefix, convert geographic input to screen
 * pixels, and call queryRenderedFeatures. The layer toggles share toggleSpecificLayerShow, which
 * sets visibility on exact ids. collectPointController is never assigned in this class, so it must
 * be set before updateCollectStarIcon is called.
 */
package com.dralabex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility;

public class MapCommonInterfaceImp implements MapCommonInterface {

    private static final String TAG = MapCommonInterfaceImp.class.getSimpleName();

    protected final Context context;
    protected final MapboxMap mMapCtrl;
    /**
     * Protected and left null here; updateCollectStarIcon dereferences it.
     */
    protected CollectPointController collectPointController;

    //大头针图钉所在图层id前缀
    private static final String poiMarkerLayerIdPrefix = "poi-marker-layer";
    /**
     * All pins share one image, and each pin gets its own source and layer named prefix-lat-lng.
     */
    private static final String poiMarkerSourceId = "poi-marker-source";
    /**
     * Added to the style once, asynchronously, by addPinMarker, and shared by every pin layer.
     */
    private static final String poiMarkerImageId = "poi-marker-image";

    /**
     * ctx is used for Glide image loading. Only the zoom and flyTo methods check mMapCtrl for
     * null; the rest dereference it directly.
     */
    public MapCommonInterfaceImp(Context ctx, MapboxMap mapCtrl) {
        this.context = ctx;
        this.mMapCtrl = mapCtrl;
    }

    @Override
    public MapboxMap getMapCtrl() {
        return this.mMapCtrl;
    }

    @Override
    public void zoomTo(double zoom, MapboxMap.CancelableCallback callback) {
        if (null != mMapCtrl) {
            mMapCtrl.animateCamera(CameraUpdateFactory.zoomTo(zoom), callback);
        }
    }

    @Override
    public void zoomOut() {
        if (null != mMapCtrl) {
            // getZoom truncates first. At zoom 12.7, zoomOut animates to 11 and zoomIn animates to
            // 13, not 11.7 and 13.7.
            mMapCtrl.animateCamera(CameraUpdateFactory.zoomTo(getZoom() - 1));
        }
    }

    @Override
    public void zoomIn() {
        if (null != mMapCtrl) {
            mMapCtrl.animateCamera(CameraUpdateFactory.zoomTo(getZoom() + 1));
        }
    }

    @Override
    public void flyTo(double lat, double lng) {
        if (null != mMapCtrl) {
            mMapCtrl.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        }
    }

    @Override
    public void flyTo(List<LatLng> latLngs, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        // The bounds cover every given point, and the padding is the pixel inset on each side that
        // the fitted bounds must stay inside.
        LatLngBounds latLngBounds = new LatLngBounds.Builder().includes(latLngs).build();
        if (null != mMapCtrl) {
            mMapCtrl.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, paddingLeft, paddingTop, paddingRight, paddingBottom));
        }
    }

    @Override
    public void flyTo(double lat, double lng, double zoom) {
        if (null != mMapCtrl) {
            mMapCtrl.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        }
    }

    /**
     * 重心点偏移后
     *
     * @param lat   纬度
     * @param lng   经度
     * @param zoom  地图缩放级别
     * @param offsetScreenX x轴偏移量=偏移的像素值，正：向屏幕左边偏移；负：向屏幕右边偏移
     * @param offsetScreenY y轴偏移量=偏移的像素值，正：向屏幕上方偏移；负：向屏幕下方偏移
     * @param callback 动画完成后 回调
     */
    @Override
    public void flyWithOffset(final double lat, final double lng, double zoom, float offsetScreenX, final float offsetScreenY, final MapboxMap.CancelableCallback callback) {
        // The offset path runs when either offset is nonzero or zoom is not greater than zero,
        // which includes 0, negatives and NaN. For example, offsets (0, 0) with zoom 15 skip
        // straight to the plain newLatLngZoom animation.
        if (offsetScreenX != 0 || offsetScreenY != 0 || !(zoom > 0)) {
            //先 缩放至对应的 zoom 级别，记录落点的像素位置，然后偏移，转经纬度坐标 ，moveCamera
            if (!(zoom < 0) && Double.compare(zoom, getZoom()) != 0) {
                // The offset is computed in onFinish so that the projection already reflects the
                // new zoom; the same pixel offset covers a different distance on the ground at
                // each zoom.
                mMapCtrl.moveCamera(CameraUpdateFactory.zoomTo(zoom), new MapboxMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        if (callback != null){
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The target is projected to screen pixels and shifted. With offsetScreenX
                        // 100, the new center lies 100 px to the right of the target, so the
                        // target is drawn 100 px left of center.
                        PointF pointF = mMapCtrl.getProjection().toScreenLocation(new LatLng(lat, lng));
                        pointF.x = pointF.x + offsetScreenX;
                        pointF.y = pointF.y + offsetScreenY;

                        LatLng curLatLng = mMapCtrl.getProjection().fromScreenLocation(pointF);
                        mMapCtrl.animateCamera(CameraUpdateFactory.newLatLng(curLatLng), callback);
                    }
                });
            } else {//偏移 move 经纬度 坐标
                // The requested zoom is not applied on this branch; the shift uses the current
                // projection.
                PointF pointF = mMapCtrl.getProjection().toScreenLocation(new LatLng(lat, lng));
                pointF.x = pointF.x + offsetScreenX;
                pointF.y = pointF.y + offsetScreenY;

                LatLng curLatLng = mMapCtrl.getProjection().fromScreenLocation(pointF);
                mMapCtrl.animateCamera(CameraUpdateFactory.newLatLng(curLatLng), callback);
            }
        } else {
            // Reached only when both offsets are zero and zoom is positive.
            mMapCtrl.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom), callback);
        }
    }

    @Override
    public int getZoom() {
        if (null != mMapCtrl) {
            CameraPosition position = mMapCtrl.getCameraPosition();
            // The cast truncates toward zero, dropping the fractional zoom.
            return (int) position.zoom;
        } else {
            return 0;
        }
    }

    @Override
    public CameraPosition getCameraPosition() {
        CameraPosition position = mMapCtrl.getCameraPosition();
        return position;
    }

    @Override
    public void addPinMarker(double lat, double lng) {

        // GeoJSON Point takes longitude first, the reverse of LatLng.
        final Point point = Point.fromLngLat(lng, lat);

        final Style style = mMapCtrl.getStyle();

        // Glide delivers the bitmap later, so the layer added below refers to this image id before
        // the image may exist. Every call made while the image is still missing starts another
        // load, and each one adds under the same id.
        if (style.getImage(poiMarkerImageId) == null) {
            Glide.with(context)
                    .asBitmap()
                    .load(R.drawable.icon_marker_selected)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Registers the loaded bitmap under the shared id used by every pin
                            // layer.
                            style.addImage(poiMarkerImageId, resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        }

        // Add the source to the map
        String pinSourceId = poiMarkerSourceId + "-" + lat + "-" + lng;
        // Ids use the doubles' string form. For example, lat 31.2 and lng 121.5 give
        // "poi-marker-source-31.2-121.5", so repeated calls with the same values reuse the same
        // source and layer.
        GeoJsonSource pinMarkerSource = (GeoJsonSource) style.getSourceAs(pinSourceId);
        if (pinMarkerSource == null) {
            style.addSource(new GeoJsonSource(pinSourceId, point));
        } else {
            // The source already exists for these exact coordinates, so it is reset to the same
            // point.
            pinMarkerSource.setGeoJson(point);
        }

        String poiMarkerLayerId = poiMarkerLayerIdPrefix + "-" + lat + "-" + lng;

        // The check avoids adding a second layer with the same id. New pin layers go on top of the
        // style with addLayer.
        if (style.getLayer(poiMarkerLayerId) == null) {
            // Add the marker layer to the map
            style.addLayer(new SymbolLayer(poiMarkerLayerId, pinSourceId).withProperties(
                    iconImage(poiMarkerImageId),
                    iconAllowOverlap(true),
                    iconIgnorePlacement(true)
            ));
        }
    }

    /**
     * 移除地图当前所有图钉
     */
    @Override
    public void clearPinMarker() {
        final Style style = mMapCtrl.getStyle();
        List<Layer> layerList = style.getLayers();
        if (layerList != null) {
            // Sources left behind are reused by addPinMarker if the same coordinates are pinned
            // again, and only the layer is recreated.
            for (Layer layer : layerList) {
                String layerId = layer.getId();
                // Removes every layer whose id starts with the prefix. The pins' sources and the
                // shared image stay in the style.
                if (layerId != null && layerId.startsWith(poiMarkerLayerIdPrefix)) {
                    style.removeLayer(layerId);
                }
            }
        }
    }

    /**
     * 移除指定经纬度地点的图钉
     *
     * @param lat 纬度
     * @param lng 经度
     */
    @Override
    public void removePinMarker(double lat, double lng) {
        final Style style = mMapCtrl.getStyle();
        String poiMarkerLayerId = poiMarkerLayerIdPrefix + "-" + lat + "-" + lng;
        // Only the layer is removed. The lat/lng must produce the same strings as in addPinMarker,
        // otherwise no layer matches.
        if (style.getLayer(poiMarkerLayerId) != null) {
            style.removeLayer(poiMarkerLayerId);
        }
    }

    @Override
    public void setCameraPosition(CameraPosition cameraPosition, int duration) {
        // A positive duration eases over that many milliseconds; zero or a negative value jumps at
        // once.
        if (duration > 0){
            mMapCtrl.easeCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), duration);
        }else {
            mMapCtrl.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public double[] getCurrentMapCenterPosition() {
        // Returns two elements: latitude first, then longitude.
        return new double[]{getCameraPosition().target.getLatitude(), getCameraPosition().target.getLongitude()};
    }

    @Override
    public List<Feature> getFeaturesAtPosition(LatLng point) {
        return getFeaturesAtPosition(mMapCtrl.getStyle().getLayers(), point);
    }

    @Override
    public List<Feature> getFeaturesAtPosition(List<Layer> allLayers, LatLng point) {
        ArrayList<String> queryLayerIds = new ArrayList<String>();
        Set<String> allLayerIds = new HashSet<String>();

        // The outer loop walks the prefixes in priority order and the inner loop walks the layers,
        // so ids are grouped by prefix. For example, layers [water, poi-label, building_label]
        // yield [poi-label, building_label]. The "poi-" prefix also matches pin layers named
        // "poi-marker-layer-…".
        int len = MapCommonConstants.MAPBOX_LAYERS_ID_SORT_BY_PRIORITY.size();
        for (int i = 0; i < len; i++) {
            String validLayerIdPrefix = MapCommonConstants.MAPBOX_LAYERS_ID_SORT_BY_PRIORITY.get(i);
            for (Layer layer : allLayers) {
                allLayerIds.add(layer.getId());

                if (layer.getId().startsWith(validLayerIdPrefix)) {
                    queryLayerIds.add(layer.getId());
                }
            }
        }
        // When no layer matches, an empty list is returned without querying the map.
        if (!queryLayerIds.isEmpty()) {
            // queryRenderedFeatures works in screen space, so the geographic point is converted to
            // pixels first. Only features currently rendered at that pixel are returned.
            PointF queryPoint = mMapCtrl.getProjection().toScreenLocation(point);

            List<Feature> featureList = mMapCtrl.queryRenderedFeatures(queryPoint, queryLayerIds.toArray(new String[0]));
            return featureList;
        }

        return new LinkedList<>();
    }

    @Override
    public List<Feature> getFeaturesInBox(RectF boxRect) {
        Style style = mMapCtrl.getStyle();
        List<Layer> ayers = style.getLayers();
        ArrayList<String> queryLayerIds = new ArrayList<String>();
        int len = MapCommonConstants.MAPBOX_LAYERS_ID_SORT_BY_PRIORITY.size();
        for (int i = 0; i < len; i++) {
            String validLayerIdPrefix = MapCommonConstants.MAPBOX_LAYERS_ID_SORT_BY_PRIORITY.get(i);
            for (Layer layer : ayers) {
                if (layer.getId().startsWith(validLayerIdPrefix)) {
                    queryLayerIds.add(layer.getId());
                }
            }
        }
        if (!queryLayerIds.isEmpty()) {
            // The box is in screen pixels. Unlike getFeaturesAtPosition, this returns null when no
            // layer matches, so callers must check for null.
            List<Feature> featureList = mMapCtrl.queryRenderedFeatures(boxRect, queryLayerIds.toArray(new String[queryLayerIds.size()]));
            return featureList;
        } else {
            return null;
        }
    }

    @Override
    public List<Feature> getFeaturesAtPointSpeLayer(List<Layer> allLayers, LatLng position, String layerIdNickName) {
        // Any layer whose id starts with layerIdNickName is queried; when none match, the result
        // is an immutable empty list.
        PointF poiPoint = mMapCtrl.getProjection().toScreenLocation(position);
        ArrayList<String> layerIds = new ArrayList<String>();
        for (Layer tmpLayer : allLayers) {
            if (tmpLayer.getId().startsWith(layerIdNickName))
                layerIds.add(tmpLayer.getId());
        }
        if (layerIds.size() > 0) {
            List<Feature> featureList = mMapCtrl.queryRenderedFeatures(poiPoint, layerIds.toArray(new String[layerIds.size()]));
            return featureList;
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public List<Layer> getAllLayers() {
        return mMapCtrl.getStyle().getLayers();
    }

    @Override
    public boolean addCameraMoveListener(final MapboxMap.OnCameraMoveListener onCameraMoveListener) {
        mMapCtrl.addOnCameraMoveListener(onCameraMoveListener);
        // Returns true whatever the outcome of registration.
        return true;
    }

    @Override
    public void removeCameraMoveListener(final MapboxMap.OnCameraMoveListener onCameraMoveListener) {
        mMapCtrl.removeOnCameraMoveListener(onCameraMoveListener);
    }

    @Override
    public void addCameraIdleListener(final MapboxMap.OnCameraIdleListener onCameraIdleListener) {
        mMapCtrl.addOnCameraIdleListener(onCameraIdleListener);
    }

    @Override
    public void addCameraMoveStartListener(MapboxMap.OnCameraMoveStartedListener onCameraMoveStartedListener) {
        mMapCtrl.addOnCameraMoveStartedListener(onCameraMoveStartedListener);
    }

    @Override
    public void addOnMapClickListener(final MapboxMap.OnMapClickListener onMapClickListener) {
        mMapCtrl.addOnMapClickListener(onMapClickListener);
    }

    @Override
    public void addOnMapLongClickListener(MapboxMap.OnMapLongClickListener onMapLongClickListener) {
        mMapCtrl.addOnMapLongClickListener(onMapLongClickListener);
    }

    @Override
    public void addOnMarkerClickListener(MapboxMap.OnMarkerClickListener onMapLongClickListener) {
        // This is a setter on the map, so it replaces any marker click listener set before.
        mMapCtrl.setOnMarkerClickListener(onMapLongClickListener);
    }

    @Override
    public void addCustomInfoWindowAdapter(MapboxMap.InfoWindowAdapter infoWindowAdapter) {
        // Replaces the previous adapter; the map keeps only one.
        mMapCtrl.setInfoWindowAdapter(infoWindowAdapter);
    }

    @Override
    public void setInfoWindowClickListener(MapboxMap.OnInfoWindowClickListener onInfoWindowClickListener) {
        // Replaces the previous info-window click listener.
        mMapCtrl.setOnInfoWindowClickListener(onInfoWindowClickListener);
    }

    @Override
    public VisibleRegion getCurrentVisibleRegion() {
        Projection projection = mMapCtrl.getProjection();
        return projection.getVisibleRegion();
    }

    @Override
    public LatLng fromScreenPoint(PointF screenPoint) {
        return mMapCtrl.getProjection().fromScreenLocation(screenPoint);
    }

    @Override
    public PointF toScreenPoint(LatLng lngLat) {
        return mMapCtrl.getProjection().toScreenLocation(lngLat);
    }

    @Override
    public void resetTilt() {
        // Target, zoom and bearing are kept and only tilt is set to 0, applied without animation.
        CameraPosition position = new CameraPosition.Builder(mMapCtrl.getCameraPosition()).tilt(0).build();
        mMapCtrl.setCameraPosition(position);
    }

    @Override
    public void resetNorth() {
        mMapCtrl.resetNorth();
    }

    @Override
    public void toggleTiltGesture(boolean isEnabled) {
        mMapCtrl.getUiSettings().setTiltGesturesEnabled(isEnabled);
    }

    @Override
    public void toggleRotateGesture(boolean isEnabled) {
        mMapCtrl.getUiSettings().setRotateGesturesEnabled(isEnabled);
    }

    @Override
    public void toggleTraffic(boolean openTraffic) {
        toggleSpecificLayerShow(MapCommonConstants.REAL_TIME_TRAFFIC_LAYER_ID_COLLECTION, openTraffic);
    }

    @Override
    public void toggleRecommendLine(boolean openRecommendLine) {
        toggleSpecificLayerShow(MapCommonConstants.RECOMMEND_LINE_LAYER_ID_COLLECTION, openRecommendLine);
    }

    @Override
    public void toggleOfficialRoute(boolean openOfficialRoute) {
        // Not part of toggleBusinessLayer, which toggles only the recommend, traffic and forbidden
        // groups.
        toggleSpecificLayerShow(MapCommonConstants.OFFICAL_ROUTE_LAYER_LIST, openOfficialRoute);
    }

    @Override
    public void toggleForbiddenArea(boolean openForbiddenArea) {
        toggleSpecificLayerShow(MapCommonConstants.FORBIDDEN_LAYER_ID_COLLECTION, openForbiddenArea);
    }

    @Override
    public void updateCollectStarIcon(List<Feature> list) {
        // Throws a NullPointerException unless collectPointController was assigned first.
        collectPointController.updateCollectStarIcon(list);
    }

    /**
     * 谷歌卫星：satellite-layer，普通栅格：google-raster-layer
     *
     * @return dralabexDefault-途图  googleSatellite-谷歌卫星图 googleRaster-普通栅格
     */
    @Override
    public String getStyleType() {
        //处于谷歌卫星状态
        String type = "dralabexDefault";
        Layer satelliteLayer = mMapCtrl.getStyle().getLayer("satellite-layer");
        // Satellite is checked first, so if both layers are visible the result is
        // "googleSatellite". A missing or hidden layer falls through to the next check, and then
        // to "dralabexDefault".
        if (satelliteLayer != null && TextUtils.equals((CharSequence) satelliteLayer.getVisibility().getValue(), "visible")) {
            type = "googleSatellite";
        } else {
            //处于谷歌栅格地图状态
            Layer googleRasterLayer = mMapCtrl.getStyle().getLayer("google-raster-layer");
            if (googleRasterLayer != null && TextUtils.equals((CharSequence) googleRasterLayer.getVisibility().getValue(), "visible")) {
                type = "googleRaster";
            }
        }
        return type;
    }
    /**
     * 批量显示/隐藏指定名称的图层
     *
     * @param layerNames 图层名称list
     * @param isShow 是否显示
     */
    private void toggleSpecificLayerShow(List<String> layerNames, boolean isShow) {
        // With no loaded style this does nothing.
        if (mMapCtrl.getStyle() != null) {
            List<Layer> allLayers = mMapCtrl.getStyle().getLayers();
            // Visibility is changed only for layers whose exact id appears in layerNames.
            for (int i = 0, j = allLayers.size(); i < j; i++) {
                String layerId = allLayers.get(i).getId();
                if (layerNames.contains(layerId)) {
                    if (isShow){
                        allLayers.get(i).setProperties(visibility(Property.VISIBLE));
                    }else {
                        allLayers.get(i).setProperties(visibility(Property.NONE));
                    }
                }
            }
        }
    }

    /**
     * 切换实时路况图层，推荐路线图层，禁行区图层的显示
     *
     * @param isShow 是否显示
     */
    @Override
    public void toggleBusinessLayer(boolean isShow) {
        //推荐路线
        toggleRecommendLine(isShow);
        //路况
        toggleTraffic(isShow);
        //禁区
        toggleForbiddenArea(isShow);
    }

    @Override
    public boolean isScreenCenterInChinaMainland() {
        // Always reports true, whatever the screen center is.
        return true;
    }
}
