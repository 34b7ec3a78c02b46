/*
 * Bridges a Flutter top-layer view to native Android code. The constructor registers one handler
 * object per channel method name, and each handler reads the call arguments and forwards them to
 * the controller's listeners, the map camera or a dialog fragment. When built with an activity,
 * the view sits inside a new FrameLayout that a DialogFlutterFragment hosts. With a null activity
 * it is in home state, where only the open-map handlers act. Route pushes and pops keep the
 * dialog's page count and the pageViewVisible flag in step, and the touch rectangle sent from
 * Flutter decides which touches and back presses the view claims.
 */
package com.dralabex.supermap.framework;

import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.dralabex.module.common.utils.ActivityUtils;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter 顶部视图 根状态
 */
public class FlutterTopViewState extends FlutterViewState implements SuperFlutterView.EventInterceptListener {
    private static final String TAG = FlutterTopViewState.class.getSimpleName();
    /**
     * True only when constructed with a null activity; then parentView and activity stay null and
     * the open-map handlers take effect.
     */
    private boolean homeState = false;
    /**
     * Whether a routed page is shown; it is set on a route push and cleared by nothingToPop, and a
     * change is reported only on a real transition.
     */
    private boolean pageViewVisible = false;
    /**
     * Region in physical pixels that Flutter content occupies; null means the view claims no
     * touches and no back presses.
     */
    private RectF touchRect;
    private FragmentActivity activity;
    private ViewGroup parentView;
    private RouterListener routerListener;
    private boolean isImmersion = false;
    /**
     * One-shot callback left by OnOpenMapWithLocation while the map is missing; it clears itself
     * after running.
     */
    private UpdateSuperMapListener updateSuperMapListener;

    FlutterTopViewState(FragmentActivity activity, SuperFlutterView flutterView,
                        FlutterViewController controller) {
        super(flutterView, controller);
        // Only a real activity gets the FrameLayout wrapper, which findDialogFragment later uses
        // to locate the hosting dialog.
        if (activity != null) {
            parentView = new FrameLayout(activity);
            parentView.addView(flutterView);
            this.activity = activity;
        } else {
            homeState = true;
        }
        flutterView.setMethodHandle("nothingToPop", new OnNothingToPop());
        flutterView.setMethodHandle("updateTouchRect", new OnUpdateTouchRect());
        flutterView.setMethodHandle("share", new OnShare());
        flutterView.setMethodHandle("openMapRoutePlanning", new OnOpenMapRoutePlanning());
        flutterView.setMethodHandle("queryPoiInfoFromNative", new OnQueryPoiInfoFromNative());
        flutterView.setMethodHandle("onRouterPush", new OnRouterPush());
        flutterView.setMethodHandle("onRouterPop", new OnRouterPop());
        flutterView.setMethodHandle("openAskCardPage", new OnOpenAskCard());
        flutterView.setMethodHandle("classical_poi_detail_page_did_pop", new OnPoiPageDidPop());
        flutterView.setMethodHandle("openMap", new OnOpenMap());
        flutterView.setMethodHandle("openMapWithLocation", new OnOpenMapWithLocation());
        flutterView.setMethodHandle("openMapWithTopic", new OnOpenMapWithTopic());
        flutterView.setMethodHandle("openMapWithPoi", new OnOpenMapWithPoi());
        flutterView.setMethodHandle("setStatusBarDarkTheme", new OnOpenMapWithLocation());
        flutterView.setMethodHandle("setStatusBarDarkTheme", new OnSetStatusBarDarkTheme());
        // A translucent surface lets content beneath show through the transparent areas of the
        // Flutter surface.
        flutterView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Registers this state so that its onTouchEvent and onBackPressed overrides are consulted
        // for the view.
        flutterView.setEventInterceptListener(this);
    }


    @Nullable
    public ViewGroup getParentView() {
        return parentView;
    }

    public boolean isHomeState() {
        return homeState;
    }

    public void setRouterListener(RouterListener routerListener) {
        this.routerListener = routerListener;
    }

    /**
     * 更新上下文数据
     */
    public void updateSuperMapContext(SuperMapContext superMapContext) {
        // The context is replaced before the pending listener runs, so a parked camera move sees
        // the new map.
        this.fv.superMapContext = superMapContext;
        if (updateSuperMapListener != null) {
            updateSuperMapListener.update();
        }
    }

    public void popAll() {
        this.fv.popRoute();
    }

    /**
     * 设置为沉浸式
     */
    public void setImmersion(boolean immersion) {
        // Read only when OnRouterPush creates a new dialog, so a dialog that is already showing
        // keeps its earlier setting.
        isImmersion = immersion;
    }

    /**
     * 向 Plugin 发送 PluginIntent
     *
     * @param path   Plugin 路径
     * @param params 参数
     */
    @Deprecated
    public void sendPluginIntent(String path, Object params) {
        sendPluginIntent(path, params, false);
    }

    @Deprecated
    public void sendPluginIntent(String path, Object params, boolean newPage) {
        // Params must be a Map or null, or the cast throws ClassCastException; the wrapped intent
        // is sent under "data" beside the "newPage" flag.
        Map<String, Object> data = new HashMap<>();
        data.put("data", new PluginIntent(PluginIntent.superMapUri(path), null, (Map<String, Object>) params, null).toMap());
        data.put("newPage", newPage);
        controller.dispatchPluginIntent(data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims a touch only when its point lies inside the reported rectangle; e.g. rect
        // (0,0,100,200) claims (50,150) but not (150,50).
        return touchRect != null && touchRect.contains(event.getX(), event.getY());
    }

    @Override
    public boolean onBackPressed() {
        // Back is claimed while Flutter has a non-empty touch region; after nothingToPop sets it
        // to null this returns false.
        return touchRect != null && !touchRect.isEmpty();
    }

    /**
     * 寻找 DialogFlutterFragment
     */
    private DialogFlutterFragment findDialogFragment(@Nullable ViewGroup parentView) {
        if (parentView == null) return null;
        // The dialog is found through the container that holds the FrameLayout: that container's
        // tag is used as the fragment tag.
        ViewParent parent = parentView.getParent();
        if (parent == null) return null;
        Object obj = ((ViewGroup) parent).getTag();
        @Nullable String tag = obj != null ? obj.toString() : null;
        if (tag == null) return null;
        // A non-null parentView implies activity was set in the constructor; any fragment under
        // that tag that is not a DialogFlutterFragment yields null.
        Fragment fragment = this.activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFlutterFragment ? (DialogFlutterFragment) fragment : null;
    }

    private void mapMoveCamera(LatLng latLng, double zoom) {
        LatLng realLatLng = getLatLngByOffset(latLng, 120);// 偏移量
        // Callers check that the map exists before calling, since a null map would throw here.
        MapboxMap map = fv.superMapContext.map;
        // A zoom of 0 or below keeps the current zoom and only recenters; e.g. zoom 15 recenters
        // and zooms, while zoom 0 only recenters.
        if (zoom > 0) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(realLatLng, zoom));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLng(realLatLng));
        }
    }

    private void openMapDispatchEvent(MethodCall methodCall) {
        // Outside home state the call is ignored.
        if (homeState) {
            if (fv.superMapContext.map == null) {
                // With no map yet, the intent dispatch is handed to openMap as a callback instead
                // of running now; with a map, opening and dispatch happen straight away.
                controller.homePageEventListener().openMap(() -> controller.dispatchPluginIntent(methodCall.arguments));
            } else {
                controller.homePageEventListener().openMap(null);
                controller.dispatchPluginIntent(methodCall.arguments);
            }
        }
    }

    private void sendPageViewVisibleChangeEvent() {
        Map<String, Object> params = new HashMap<>(1);
        params.put("visible", pageViewVisible);
        controller.sendPluginIntent(new PluginIntent(PluginIntent.frameworkUri("onPageViewPageChange"), null, params, null));
    }

    /**
     * Single-method hook used for a deferred camera move; updateSuperMapContext runs it.
     */
    interface UpdateSuperMapListener {
        void update();
    }

    /**
     * 通道调用实现
     */
    class OnNothingToPop implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // Flutter has no more pages, so touches and back presses stop being claimed, and a
            // visible page view is reported hidden once.
            touchRect = null;
            if (pageViewVisible) {
                pageViewVisible = false;
                sendPageViewVisibleChangeEvent();
            }
            result.success(null);
        }
    }

    class OnUpdateTouchRect implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            @SuppressWarnings("unchecked")
            Map<String, Object> arg = (Map<String, Object>) methodCall.arguments();
            // Edges arrive as logical pixels and are converted with fv.fromLogicPixel; each must
            // be a Double, so an integer value throws ClassCastException and a missing one throws
            // NullPointerException before the rectangle changes.
            touchRect = new RectF(
                    fv.fromLogicPixel((double) arg.get("left")),
                    fv.fromLogicPixel((double) arg.get("top")),
                    fv.fromLogicPixel((double) arg.get("right")),
                    fv.fromLogicPixel((double) arg.get("bottom"))
            );
            Log.i(TAG, "OnUpdateTouchRect:" + touchRect);
            result.success(null);
        }
    }

    class OnShare implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // Any exception from the cast or from the listener is dropped, and the call still
            // reports success.
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> value = (Map<String, Object>) methodCall.arguments();
                controller.eventListener().onShare(value);
            } catch (Exception e) {
            }
            result.success(null);
        }
    }

    class OnOpenMapRoutePlanning implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // Without a "to" map nothing is forwarded, yet success is still returned.
            if (methodCall.hasArgument("to")) {
                MapArg arg = new MapArg(methodCall.argument("to"));
                String name = arg.get("name");
                // A missing poiType or poiId defaults to 0, while lat and lng have no default.
                int poiType = arg.get("poiType") != null ? arg.get("poiType") : 0;
                int poiId = arg.get("poiId") != null ? arg.get("poiId") : 0;
                double lat = arg.get("lat");
                double lng = arg.get("lng");
                LatLng latLng = new LatLng(lat, lng);
                controller.eventListener().onNavigateTo(latLng, poiId, poiType, name);
            }
            result.success(null);
        }
    }

    class OnQueryPoiInfoFromNative implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // poiId and poiType are unboxed, so both must be present; offline defaults to false
            // when absent.
            int poiId = methodCall.argument("poiId");
            int poiType = methodCall.argument("poiType");
            boolean offline = methodCall.hasArgument("offline") ? (boolean) methodCall.argument("offline") : false;
            // The result is passed on, so the listener answers this call.
            controller.eventListener().onQueryPoiFromNative(poiId, poiType, offline, result);
        }
    }

    class OnRouterPush implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            Log.d(TAG, "OnRouterPush  onCall");
            // Pushes of the root route "/" are ignored entirely, including the listener callback.
            if ("/".equalsIgnoreCase(methodCall.argument("name"))) return;
            if (routerListener != null) routerListener.onPushRouter();
            Fragment s = ActivityUtils.getShowingDialogFragment(activity);
            DialogFlutterFragment f = findDialogFragment(parentView);
            // If the dialog hosting this view is the one showing and not dismissed, the push only
            // adds a page to its count; otherwise a new dialog wrapping this state is shown with
            // the current immersion setting.
            if (f != null && s == f && !f.isDismissed()) {
                f.getPageCount().incrementAndGet();
            } else {
                f = DialogFlutterFragment.newInstance(FlutterTopViewState.this);
                f.setImmersionEnable(isImmersion);
                f.show(activity.getSupportFragmentManager());
            }
            // Reported only on the hidden-to-visible transition, so repeated pushes send a single
            // event.
            if (!pageViewVisible) {
                pageViewVisible = true;
                sendPageViewVisibleChangeEvent();
            }
        }
    }

    class OnRouterPop implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            Log.d(TAG, "OnRouterPop  onCall");
            if (routerListener != null) routerListener.onPopRouter();
            // Each pop removes one page from the hosting dialog's count, and at zero or below the
            // dialog is dismissed, allowing state loss; e.g. a count of 2 needs two pops before
            // dismissal.
            DialogFlutterFragment f = findDialogFragment(parentView);
            if (f != null) {
                int pc = f.getPageCount().decrementAndGet();
                if (pc <= 0) f.dismissAllowingStateLoss();
            }
        }
    }

    class OnOpenAskCard implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            controller.eventListener().openAskCard((Map<String, Object>) methodCall.arguments);
        }
    }

    class OnPoiPageDidPop implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            controller.eventListener().poiPageDidPop((Map<String, Object>) methodCall.arguments());
        }
    }

    /**
     * Lets the owner hear route pushes and pops; a push of the root route is not reported.
     */
    public interface RouterListener {
        void onPushRouter();

        void onPopRouter();
    }

    class OnOpenMap implements ChannelCall {
        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Outside home state this only reports success.
            if (homeState) controller.homePageEventListener().openMap(null);
            result.success(null);
        }
    }

    class OnOpenMapWithLocation implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            if (homeState) {
                controller.homePageEventListener().openMap(null);
                // Expects arguments shaped as {latLon: {lat, lon}, zoom}; zoom is unboxed, so it
                // must be present.
                MapArg arg = new MapArg(methodCall.arguments);
                arg = arg.get("latLon");
                double lat = arg.get("lat");
                double lon = arg.get("lon");
                LatLng latLng = new LatLng(lat, lon);
                double zoom = methodCall.argument("zoom");
                // Without a map, the move is parked in updateSuperMapListener and runs on the next
                // updateSuperMapContext; a second call before then replaces the pending move.
                if (fv.superMapContext.map == null) {
                    updateSuperMapListener = () -> {
                        mapMoveCamera(latLng, zoom);
                        updateSuperMapListener = null;
                    };
                } else {
                    mapMoveCamera(latLng, zoom);
                }
            }
            result.success(null);
        }
    }

    /**
     * 话题
     */
    class OnOpenMapWithTopic implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            openMapDispatchEvent(methodCall);
            result.success(null);
        }
    }

    /**
     * 详情
     */
    class OnOpenMapWithPoi implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            openMapDispatchEvent(methodCall);
            result.success(null);
        }
    }

    /**
     * 设置状态栏主题
     */
    class OnSetStatusBarDarkTheme implements ChannelCall {
        @Override
        public void onCall(MethodCall methodCall, MethodCallResult result) {
            // A missing "dark" key throws NullPointerException on unboxing.
            boolean darkTheme = (boolean) ((Map<String, Object>) methodCall.arguments()).get("dark");
            controller.eventListener().setStatusBarDarkTheme(darkTheme);
            result.success(null);
        }
    }
}
