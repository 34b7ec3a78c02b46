/*
 * Connects the Flutter layer drawn above the Mapbox map with native code. The constructor
 * registers five method-channel handlers, listens to camera movement and installs this object as
 * the view's touch interceptor. Flutter sends screen rectangles in logical pixels, which are
 * converted with fromLogicPixel and kept in two stores. The first holds tagged UI rectangles that
 * decide whether onTouchEvent claims a touch. The second holds per-POI rectangles that map clicks
 * are matched against, which sends onPoiTap back to Flutter. The other handlers forward topic
 * changes, popup requests and the Mapbox cache path.
 */
package com.dralabex.supermap.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dralabex.sdk.MapboxUtils;

import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//主界面，与mapbox同级
public class FlutterMainViewState extends FlutterViewState implements SuperFlutterView.EventInterceptListener {
    private static final String TAG = FlutterMainViewState.class.getSimpleName();

    /**
     * Maps each tag from saveTouchableRectangles to its converted rectangles; a later call with
     * the same tag replaces that list.
     */
    private Map<String, List<RectF>> mTouchableRectMap = new HashMap<>();

    /**
     * Stays null until Flutter first calls subscribePoiTap; each call replaces the whole list.
     */
    private List<TouchRect> mPointTouchRectList;

    /**
     * 地图上可点击小圆点
     */
    public static class TouchRect {
        final String id;
        final RectF rect;

        TouchRect(String id, RectF rect) {
            this.id = id;
            this.rect = rect;
        }
    }

    FlutterMainViewState(SuperFlutterView fv, FlutterViewController controller) {
        super(fv, controller);

        // Each handler is registered under this exact method name on this view's channel.
        fv.setMethodHandle("saveTouchableRectangles", new OnSaveTouchableRect());
        fv.setMethodHandle("subscribePoiTap", new OnSubscribePoiTap());
        fv.setMethodHandle("openNativePoiPopup", new OnOpenNativePoiPopup());
        fv.setMethodHandle("onSelectedTopicChange", new OnSelectedTopicChange());
        fv.setMethodHandle("getMapboxCacheFilePath", new OnGetMapboxCacheFilePath());//获取mapbox缓存路径

        //地图事件
        MapController.get().addMapListener(new MapController.MapListener() {
            @Override
            public void onCameraMoveStarted(boolean isGesture) {
                onMapVisibleRegionChange(true, isGesture);
            }

            @Override
            public void onCameraMove(boolean isGesture) {
                onMapVisibleRegionChange(true, isGesture);
            }

            @Override
            public void onCameraIdle(boolean isGesture) {
                onMapVisibleRegionChange(false, isGesture);
            }

            @Override
            public void onCameraMoveCanceled() {
                // Passes the same true flag as the moving callbacks, with gesture false because
                // this callback carries no gesture flag.
                onMapVisibleRegionChange(true, false);
            }
        });

        FlutterSurfaceView flutterSurfaceView = fv.getSurfaceView();
        if (flutterSurfaceView != null) {
            // Media-overlay Z-order puts the Flutter surface above the map's surface view while
            // both stay behind the window.
            flutterSurfaceView.setZOrderMediaOverlay(true);
        }

        fv.setEventInterceptListener(this);
    }

    public void onTapPoi(String poiId) {
        Map args = new HashMap();
        // A null or empty id is sent to Flutter as an empty string, while the native listener
        // still gets the raw poiId.
        args.put("id", TextUtils.isEmpty(poiId) ? "" : poiId);
        fv.channel.invokeMethod("onPoiTap", args);
        controller.mapEventListener().onTapPoi(poiId);
    }

    public void unSelectTopic() {
        fv.channel.invokeMethod("unSelectTopic", null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Checks every tag's rectangles against the event's view coordinates; the first rectangle
        // that contains the point ends the search with true.
        for (Map.Entry<String, List<RectF>> entry : mTouchableRectMap.entrySet()) {
            List<RectF> rectList = entry.getValue();
            for (RectF rect : rectList) {
                if (rect.contains(motionEvent.getX(), motionEvent.getY())) {
                    Log.d(TAG, "dispatch to flutter:" + motionEvent.getX() + "," + motionEvent.getY());
                    return true;
                }
            }
        }
        return false;
    }

    public boolean onMapClick(LatLng latLng) {
        // Before the first subscribePoiTap call, or before the map exists, the click is not
        // claimed.
        if (mPointTouchRectList == null || !MapController.get().isMapCreated()) {
            return false;
        }

        // Projects the tapped LatLng to screen pixels so it can be tested against the converted
        // rectangles from Flutter.
        PointF point = MapController.get().mbx().getProjection().toScreenLocation(latLng);
        // List order settles overlaps: the first rectangle that contains the point wins.
        for (TouchRect tr : mPointTouchRectList) {
            if (tr.rect.contains(point.x, point.y)) {
                onTapPoi(tr.id);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are never consumed here.
        return false;
    }

    //********************  Flutter回调 ********************

    //响应flutter界面上点的可触摸范围
    class OnSaveTouchableRect implements ChannelCall {
        public void onCall(MethodCall call, MethodCallResult result) {
            List<RectF> rectList = new LinkedList<>();

            // Expects a String tag and a rect list of maps whose left, top, right and bottom are
            // doubles; a missing or integer value fails the cast.
            Map argument = (Map) call.arguments();
            String tag = (String) argument.get("tag");
            List<Map> rawRectList = (List<Map>) argument.get("rect");
            for (Map rawRect : rawRectList) {
                RectF rect = new RectF(
                        fv.fromLogicPixel((double) rawRect.get("left")),
                        fv.fromLogicPixel((double) rawRect.get("top")),
                        fv.fromLogicPixel((double) rawRect.get("right")),
                        fv.fromLogicPixel((double) rawRect.get("bottom")));
                rectList.add(rect);
            }
            Log.d(TAG, "saveTouchableRect size: " + rectList.size());
            // An empty list still keeps its tag entry, which then matches no touches.
            mTouchableRectMap.put(tag, rectList);

            if ("topic".equals(tag)) {
                // With no rectangles, an all-zero RectF is used, so top is 0 and the margin equals
                // the full view height.
                RectF topicRect = rectList.isEmpty() ? new RectF() : rectList.get(0);
                // Measures from the view's bottom edge to the bar's top; a height of 2000 with top
                // 1800 gives 200.
                double bottom = fv.getHeight() - topicRect.top;
                controller.setTopicBarBottomMargin(bottom);
                controller.eventListener().onTopicBarRectChange(topicRect);
            }

            // Replies with no value so the Flutter-side call completes.
            result.success(null);
        }
    }

    //响应flutter地图上点的点击区域
    class OnSubscribePoiTap implements ChannelCall {
        public void onCall(MethodCall call, MethodCallResult result) {
            // Arguments are a list of maps, each with a String id and a rect map of four doubles.
            ListArg<MapArg> args = new ListArg<>((List) call.arguments());
            LinkedList<TouchRect> rectList = new LinkedList<>();
            for (MapArg args2 : args) {
                String id = (String) args2.get("id");
                MapArg rawRect = (MapArg) args2.get("rect");
                RectF rect = new RectF(
                        fv.fromLogicPixel((double) rawRect.get("left")),
                        fv.fromLogicPixel((double) rawRect.get("top")),
                        fv.fromLogicPixel((double) rawRect.get("right")),
                        fv.fromLogicPixel((double) rawRect.get("bottom")));
                rectList.add(new TouchRect(id, rect));
            }
            // Replaces the previous subscription entirely; an empty list makes onMapClick claim no
            // clicks.
            mPointTouchRectList = rectList;

            result.success(null);
        }
    }

    //响应flutter的poi点点击事件
    class OnOpenNativePoiPopup implements ChannelCall {
        public void onCall(MethodCall call, MethodCallResult result) {
            // lat and lon must arrive as doubles; unboxing a missing value throws.
            double lat = (double) call.argument("lat");
            double lon = (double) call.argument("lon");
            LatLng point = new LatLng(lat, lon);
            controller.eventListener().onOpenNativePoiPopup(point);
            result.success(null);
        }
    }

    //响应展示的专题有变化
    class OnSelectedTopicChange implements ChannelCall {
        public void onCall(MethodCall call, MethodCallResult result) {
            MapArg arg = new MapArg((Map) call.arguments());
            String newTopic = (String) arg.get("newTopic");
            // Only whether newTopic is non-empty is passed on, so a null or empty name counts as
            // no topic selected.
            controller.eventListener().topicSelected(!TextUtils.isEmpty(newTopic));
            result.success(null);
        }
    }

    //提供flutter内享存储地图Mapbox缓存的地址
    class OnGetMapboxCacheFilePath implements ChannelCall {
        public void onCall(MethodCall call, MethodCallResult result) {
            // Answers with the Mapbox cache path derived from the view's Context.
            result.success(MapboxUtils.getMapboxCachePath(fv.getContext()));
        }
    }
}
