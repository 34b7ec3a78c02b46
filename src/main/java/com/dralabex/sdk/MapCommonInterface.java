/*
 * Declares the map operations the SDK offers over one MapboxMap. These cover camera moves and
 * zoom, pin markers, rendered-feature queries, listener registration, screen/geographic
 * conversion, gesture switches, and visibility toggles for fixed groups of layers.
 * MapCommonInterfaceImp implements every method by delegating to the map and its current style, so
 * the style-based methods need a loaded style.
 */
package com.dralabex.sdk;

import android.graphics.PointF;
import android.graphics.RectF;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;

import java.util.List;

public interface MapCommonInterface {

	MapboxMap getMapCtrl();

	void zoomTo(double zoom, MapboxMap.CancelableCallback callback);

	void zoomOut();

	void zoomIn();

	void flyTo(double lat, double lng);

	void flyTo(List<LatLng> latLngs, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom);

	void flyTo(double lat, double lng, double zoom);

	/**
	 * Offsets are screen pixels added to the target's projected position at the requested zoom.
	 * The camera centers on that shifted point, so the target appears shifted the opposite way.
	 */
	void flyWithOffset(double lat, double lng, double zoom, float offsetScreenX, float offsetScreenY, MapboxMap.CancelableCallback callback);

	/**
	 * Whole-number zoom only; the implementation truncates, so a zoom of 12.7 reads as 12.
	 */
	int getZoom();

	CameraPosition getCameraPosition();

	void addPinMarker(double lat, double lng);

	void clearPinMarker();

	void removePinMarker(double lat, double lng);

	void setCameraPosition(CameraPosition cameraPosition, int duration);

	/**
	 * Returns two elements: latitude first, then longitude.
	 */
	double[] getCurrentMapCenterPosition();

	List<Feature> getFeaturesAtPosition(LatLng point);

	/**
	 * Only layers whose ids start with a prefix from MAPBOX_LAYERS_ID_SORT_BY_PRIORITY are
	 * queried.
	 */
	List<Feature> getFeaturesAtPosition(List<Layer> layers, LatLng point);

	List<Feature> getFeaturesInBox(RectF box);

	/**
	 * layerIdNickName is matched as a layer id prefix, not as a whole id.
	 */
	List<Feature> getFeaturesAtPointSpeLayer(List<Layer> layers, LatLng point, String layerIdNickName);

	List<Layer> getAllLayers();

	boolean addCameraMoveListener(final MapboxMap.OnCameraMoveListener onCameraMoveListener);

	void removeCameraMoveListener(final MapboxMap.OnCameraMoveListener onCameraMoveListener);

	void addCameraIdleListener(final MapboxMap.OnCameraIdleListener onCameraIdleListener);

	void addCameraMoveStartListener(final MapboxMap.OnCameraMoveStartedListener onCameraMoveStartedListener);

	void addOnMapClickListener(final MapboxMap.OnMapClickListener onMapClickListener);

	void addOnMapLongClickListener(final MapboxMap.OnMapLongClickListener onMapLongClickListener);

	void addOnMarkerClickListener(final MapboxMap.OnMarkerClickListener onMapLongClickListener);

	void addCustomInfoWindowAdapter(final MapboxMap.InfoWindowAdapter infoWindowAdapter);

	void setInfoWindowClickListener(final MapboxMap.OnInfoWindowClickListener onInfoWindowClickListener);

	VisibleRegion getCurrentVisibleRegion();

	LatLng fromScreenPoint(PointF screenPoint);

	PointF toScreenPoint(LatLng lngLat);

	void resetTilt();

	void resetNorth();

	void toggleTiltGesture(boolean isEnabled);

	void toggleRotateGesture(boolean isEnabled);
	
	/**
	 * These toggles set visibility on exact layer ids listed in MapCommonConstants; listed ids
	 * that are not in the style are skipped.
	 */
	void toggleTraffic(boolean openTraffic);
	
	void toggleRecommendLine(boolean openRecommendLine);
	
	void toggleOfficialRoute(boolean openOfficialRoute);
	
	void toggleForbiddenArea(boolean openForbiddenArea);

	void updateCollectStarIcon(List<Feature> list);
	
	/**
	 * 获取地图类型
	 * @return dralabexDefault-途图  googleSatellite-谷歌卫星图 googleRaster-普通栅格
	 */
	String getStyleType();

    void toggleBusinessLayer(boolean isShow);
    
    /**
     * The implementation returns true without looking at the camera.
     */
    boolean isScreenCenterInChinaMainland();
}
