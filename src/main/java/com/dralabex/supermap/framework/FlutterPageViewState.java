/*
 * Wraps a Flutter view either as the home page (built with no activity) or as a page held in its
 * own FrameLayout inside an activity, and registers channel handlers that Flutter invokes by
 * method name. Most handlers unpack the call's arguments and forward them to the controller's
 * listeners or to MapController, and all but a few reply through result. Router push and pop calls
 * show a DialogFlutterFragment and keep a page count on it; the first push after the page was
 * hidden, and the nothingToPop call, flip pageViewVisible and report the change back to Flutter.
 * touchRectList is shared between the update and nothingToPop handlers and the intercept methods,
 * which use it to decide whether native touches and back presses go to Flutter.
 */
package com.dralabex.supermap.framework;

import android.content.Intent;
import android.graphics.RectF;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dralabex.module.common.utils.ActivityUtils;
import com.dralabex.supermap.utils.FlutterUtil;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FlutterPageViewState extends FlutterViewState implements SuperFlutterView.EventInterceptListener {

    private static final String TAG = FlutterPageViewState.class.getSimpleName();

    public interface RouterListener {
        void onPushRouter();
        void onPopRouter();
    }

    /**
     * Rectangles in native pixels where Flutter wants touches. The update handler replaces the
     * whole list, and nothingToPop empties it; while it is empty, onTouchEvent and onBackPressed
     * both return false.
     */
    private List<RectF> touchRectList = new LinkedList();

    private ViewGroup parentView;
    private FragmentActivity activity;
    /**
     * True only when the constructor got a null activity; parentView and activity then stay null.
     * The map-opening and close-home handlers act only in this mode.
     */
    private boolean homeState = false;
    private RouterListener routerListener;

    /**
     * Tracks whether a routed page is showing. An event is sent only on a change, so repeated
     * pushes report visible=true once.
     */
    private boolean pageViewVisible = false;

    private boolean isImmersion = false;

    /**
     * With an activity, a new FrameLayout becomes parentView; cache adds fv to it at once,
     * otherwise the caller must attach fv. The handlers and the intercept listener are registered
     * in both modes.
     */
    FlutterPageViewState(FragmentActivity activity, SuperFlutterView fv,
                         FlutterViewController controller, boolean cache) {
        super(fv, controller);
        if (activity != null) {
            this.parentView = new FrameLayout(activity);
            if (cache) {
                this.parentView.addView(fv);
            }
            this.activity = activity;
        } else {
            homeState = true;
        }
        fv.setMethodHandle("nothingToPop", new OnNothingToPop());
        fv.setMethodHandle("updateTouchRectList", new OnUpdateTouchRectList());
        fv.setMethodHandle("share", new OnShare());
        fv.setMethodHandle("openMapRoutePlanning", new OnOpenMapRoutePlanning());
        fv.setMethodHandle("queryPoiInfoFromNative", new OnQueryPoiInfoFromNative());
        fv.setMethodHandle("onRouterPop", new OnRouterPop());
        fv.setMethodHandle("onRouterPush", new OnRouterPush());
        fv.setMethodHandle("openAskCardPage", new OnOpenAskCard());
        fv.setMethodHandle("classical_poi_detail_page_did_pop", new OnPoiPageDidPop());
        fv.setMethodHandle("openMap", new OnOpenMap());
        fv.setMethodHandle("standalone_closeHomePage", new OnCloseHomePage());
        fv.setMethodHandle("standalone_initThirdSDK", new OnInitThirdSdk());
        fv.setMethodHandle("openMapWithLocation", new OnOpenMapWithLocation());
        fv.setMethodHandle("openMapWithTopic", new OnOpenMapWithTopic());
        fv.setMethodHandle("openMapWithPoi", new OnOpenMapWithPoi());
        fv.setMethodHandle("openMapWithPluginIntent", new OnOpenMapWithPluginIntent());
        fv.setMethodHandle("setStatusBarDarkTheme", new OnSetStatusBarDarkTheme());
        fv.setMethodHandle("isLocationEnabled", new OnIsLocationEnabled());
        fv.setMethodHandle("openLocationSettings", new OnOpenLocationSettings());
        fv.setMethodHandle("returnChooseRegion", new OnReturnChooseRegion());
        fv.setEventInterceptListener(this);
    }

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
     * Asks Flutter, through the engine's navigation channel, to pop its current route.
     */
    public void popAll() {
        fv.getFlutterEngine().getNavigationChannel().popRoute();
    }

    public void setImmersion(boolean isImmersion) {
        this.isImmersion = isImmersion;
    }

    @Deprecated
    public void sendPluginIntent(String type, Object arguments) {
        sendPluginIntent(type, arguments, false);
    }

    /**
     * arguments must be a Map or the cast throws ClassCastException; the type is turned into a
     * superMap uri, and newActivity travels as the newPage flag next to the intent's map form.
     */
    @Deprecated
    public void sendPluginIntent(String type, Object arguments, boolean newActivity) {
        Map<String, Object> intentMap = new HashMap<>();
        intentMap.put("data", new PluginIntent(PluginIntent.superMapUri(type), null, (Map<String, Object>)arguments, null).toMap());
        intentMap.put("newPage", newActivity);
        controller.dispatchPluginIntent(intentMap);
    }

    /**
     * Returns true at the first rectangle that holds the touch point; null entries never match.
     * Example: with one rect (0,0,100,50), a touch at (40,20) gives true and one at (40,60) gives
     * false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouchRect = false;
        for (RectF rectF : touchRectList) {
            isTouchRect = rectF != null && rectF.contains(event.getX(), event.getY());
            if (isTouchRect) {
                break;
            }
        }
        return isTouchRect;
    }

    /**
     * Returns true while any stored rectangle has area, so Flutter claims the back press whenever
     * it has a touch region. A rect with left equal to right counts as empty and does not count.
     */
    @Override
    public boolean onBackPressed() {
        boolean isHasTouchRectList = false;
        for (RectF rectF : touchRectList) {
            isHasTouchRectList = rectF != null && !rectF.isEmpty();
            if (isHasTouchRectList) {
                break;
            }
        }
        return isHasTouchRectList;
    }

    /**
     * The fragment tag is read from the tag of parentView's parent view. It returns null when
     * there is no parent, the parent has no tag, or the tagged fragment is not a
     * DialogFlutterFragment. In home mode parentView is null, so it returns before activity is
     * used.
     */
    private DialogFlutterFragment findDialogFragment(ViewGroup vg) {
        String tag = null;
        if (vg != null && vg.getParent() != null) {
            Object tagObj = ((ViewGroup) vg.getParent()).getTag();
            tag = tagObj != null ? tagObj.toString() : null;
        }
        if (tag == null) {
            return null;
        }

        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (!(fragment instanceof DialogFlutterFragment)) {
            return null;
        }
        return (DialogFlutterFragment) fragment;
    }

    private void mapMoveTo(LatLng latLng, double zoom) {
        MapController.get().moveTo(fv.getContext(), zoom, false, latLng, 0f, 120f);
    }

    /**
     * Only home mode acts. Both callbacks dispatch the raw call arguments as a plugin intent, so
     * the intent goes out whether the map page is created now or already existed.
     */
    private void openMapDispatchEvent(MethodCall call) {
        if (!homeState) {
            return;
        }

        initMapWhenCreate();
        controller.homePageEventListener().openMap(new FlutterViewController.MainViewCreateListener() {
            @Override
            public void created() {
                controller.dispatchPluginIntent(call.arguments);
            }

            @Override
            public void onAlreadyCreated() {
                controller.dispatchPluginIntent(call.arguments);
            }
        });
    }

    /**
     * If the map does not exist yet, it registers a listener that calls
     * onMapVisibleRegionChange(false, false) once the map is created. If the map already exists,
     * nothing is registered.
     */
    private void initMapWhenCreate() {
        if (!MapController.get().isMapCreated()) {
            MapController.get().addMapListener(new MapController.MapListener() {
                @Override
                protected boolean onMapCreated() {
                    onMapVisibleRegionChange(false, false);
                    return true;
                }
            });
        }
    }
    /**
     * The intent carries a single entry, visible, holding the current pageViewVisible value.
     */
    private void sendPageViewVisibleChangeEvent() {
        Map<String, Object> data = new HashMap<>(1);
        data.put("visible", pageViewVisible);
        controller.sendPluginIntent(new PluginIntent(PluginIntent.frameworkUri("onPageViewPageChange"), null, data, null));
    }

    /**
     * 返回选择的区域列表
     */
    class OnReturnChooseRegion implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            Map<String, Object> map = (Map<String, Object>) call.arguments();
            List<Map<String, Object>> regions = (List<Map<String, Object>>) map.get("regions");
            controller.eventListener().returnChooseRegion((String) map.get("id"), regions);
        }
    }
    /**
     * 跳转至系统定位设置页
     */
    class OnOpenLocationSettings implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // With an activity the settings page starts with request code 0. The reply is sent at
            // once; it does not wait for the user to come back.
            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (activity != null) {
                activity.startActivityForResult(locationIntent, 0);
            } else {
                // Home mode has no activity: the page opens from the view's own context.
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fv.getContext().startActivity(locationIntent);
            }
            result.success(null);
        }
    }
    /**
     * 判定系统定位是否开启
     */
    class OnIsLocationEnabled implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            result.success(FlutterUtil.isLocationEnabled(fv.getContext()));
        }
    }
    /**
     * 设置状态栏暗主题
     */
    class OnSetStatusBarDarkTheme implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            Map<String, Object> map = (Map<String, Object>) call.arguments();

            // A missing or null dark value throws NullPointerException when it is unboxed.
            boolean dark = (boolean) map.get("dark");
            controller.eventListener().setStatusBarDarkTheme(dark);
            result.success(null);
        }
    }
    /**
     * 打开地图，并执行pluginIntent
     */
    class OnOpenMapWithPluginIntent implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // This handler and the two below share openMapDispatchEvent and differ only in their
            // method names. Each replies success at once, even outside home mode, where nothing is
            // done.
            openMapDispatchEvent(call);
            result.success(null);
        }
    }
    /**
     * 打开地图，并跳转POI（根据type和id）
     */
    class OnOpenMapWithPoi implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            openMapDispatchEvent(call);
            result.success(null);
        }
    }
    /**
     * 打开地图，并跳转至Topic（专辑）
     */
    class OnOpenMapWithTopic implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            openMapDispatchEvent(call);
            result.success(null);
        }
    }
    /**
     * 打开地图，并跳转至坐标
     */
    class OnOpenMapWithLocation implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Outside home mode only the reply is sent. latLon must be a nested map holding lat
            // and lon as doubles, and zoom must be a double. The move happens at once if the map
            // exists; otherwise a listener makes it when the map is created, after the listener
            // that initMapWhenCreate added.
            if (homeState) {
                initMapWhenCreate();
                controller.homePageEventListener().openMap(null);

                final MapArg latLonArg = (MapArg) new MapArg(call.arguments).get("latLon");
                final double lat = (double) latLonArg.get("lat");
                final double lon = (double) latLonArg.get("lon");
                final LatLng latLngFinal = new LatLng(lat, lon);
                final double zoom = (double) call.argument("zoom");

                if (MapController.get().isMapCreated()) {
                    mapMoveTo(latLngFinal, zoom);
                } else {
                    MapController.get().addMapListener(new MapController.MapListener() {
                        @Override
                        protected boolean onMapCreated() {
                            mapMoveTo(latLngFinal, zoom);
                            return true;
                        }
                    });
                }
            }

            result.success(null);
        }
    }
    /**
     * 初始化三方SDK
     */
    class OnInitThirdSdk implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // The callback is optional; without one only the reply is sent.
            if (controller.getCallback() != null) {
                controller.getCallback().initThirdSDK();
            }
            result.success(null);
        }
    }
    /**
     * 关闭首页
     */
    class OnCloseHomePage implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            if (homeState) {
                controller.homePageEventListener().closeHomePage();
            }

            result.success(null);
        }
    }
    /**
     * 打开地图（不做其余响应）
     */
    class OnOpenMap implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {

            // openMap gets a null listener, so unlike openMapDispatchEvent nothing runs after the
            // map page opens.
            if (homeState) {
                initMapWhenCreate();
                controller.homePageEventListener().openMap(null);
            }

            result.success(null);
        }
    }
    /**
     * POI详情页面退出事件
     */
    class OnPoiPageDidPop implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            Map<String, Object> map = (Map<String, Object>) call.arguments();
            // The raw argument map goes to the listener, and no reply is sent through result.
            controller.eventListener().poiPageDidPop(map);
        }
    }
    /**
     * 打开问答卡片
     */
    class OnOpenAskCard implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            Map<String, Object> map = (Map<String, Object>) call.arguments;
            controller.eventListener().openAskCard(map);
        }
    }
    /**
     * push操作
     */
    class OnRouterPush implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            Log.d(TAG, "OnRouterPush  onCall");
            String url = (String) call.argument("name");
            String channelName = (String) call.argument("channelName");
            boolean canPop = (boolean) call.argument("canPop");
            // Pushes on the home channel and pushes of the root route "/" return before the
            // listener runs or a dialog is shown.
            if ("home".equalsIgnoreCase(channelName)) return;
            if ("/".equalsIgnoreCase(url)) return;

            if (routerListener != null) {
                routerListener.onPushRouter();
            }

            // The existing dialog is reused only if it is the one holding parentView, is the
            // dialog now showing, and has not been dismissed. Its page count then goes up by one,
            // so two pushes into the same dialog leave it two higher. In every other case a new
            // dialog is created with the immersion setting and shown.
            Fragment fragment = ActivityUtils.getShowingDialogFragment(activity);
            DialogFlutterFragment needFragment = findDialogFragment(parentView);

            boolean isNeed = needFragment != null &&
                    fragment == needFragment && !needFragment.isDismissed();

            if (isNeed) {
                needFragment.getPageCount().incrementAndGet();
            } else {
                needFragment = DialogFlutterFragment.newInstance(FlutterPageViewState.this);
                needFragment.setImmersionEnable(isImmersion);
                needFragment.show(activity.getSupportFragmentManager());
            }

            // Only the first push after the page was hidden sends visible=true.
            if (!pageViewVisible) {
                pageViewVisible = true;
                sendPageViewVisibleChangeEvent();
            }
        }
    }
    /**
     * 对应Flutter端pop操作
     */
    class OnRouterPop implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            Log.d(TAG, "OnRouterPop  onCall");
            // The lock is the class object, so pops from every instance run one at a time.
            synchronized (OnRouterPop.class) {
                String url = (String) call.argument("name");
                String channelName = (String) call.argument("channelName");
                boolean canPop = (boolean) call.argument("canPop");

                // As with push, pops on the home channel are ignored, and so are pops when no
                // dialog holds parentView.
                if ("home".equalsIgnoreCase(channelName)) return;
                if (routerListener != null) {
                    routerListener.onPopRouter();
                }

                DialogFlutterFragment needFragment = findDialogFragment(parentView);
                if (needFragment == null) return;

                AtomicInteger pageCount = needFragment.getPageCount();
                // The dialog closes only when the count goes from exactly 1 to 0. Example: a count
                // of 3 becomes 2 and the dialog stays; a count of 1 becomes 0 and the dialog is
                // dismissed if it is still added.
                if (pageCount.get() == 1) {
                    pageCount.decrementAndGet();
                    if (needFragment.isAdded()) {
                        needFragment.dismissAllowingStateLoss();
                    }
                } else {
                    pageCount.decrementAndGet();
                }
            }
        }
    }
    /**
     * 向native请求查询POI信息
     */
    class OnQueryPoiInfoFromNative implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // poiId and poiType are required ints; offline defaults to false when absent. result
            // is handed on, so the listener must send the reply.
            int poiId = (int) call.argument("poiId");
            int poiType = (int) call.argument("poiType");
            boolean offline = false;
            if (call.hasArgument("offline")) {
                offline = (boolean) call.argument("offline");
            }
            controller.eventListener().onQueryPoiFromNative(poiId, poiType, offline, result);
        }
    }
    /**
     * 打开路径规划页面
     */
    class OnOpenMapRoutePlanning implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Without a to argument only the reply is sent. poiType and poiId default to 0 when
            // missing or null, but lat and lng must be present as doubles.
            if (call.hasArgument("to")) {
                MapArg toArg = new MapArg((Map<String, Object>) call.argument("to"));
                String name = (String) toArg.get("name");
                int poiType = 0;
                int poiId = 0;
                double lat, lng;

                if (toArg.get("poiType") != null) {
                    poiType = (int) toArg.get("poiType");
                }
                if (toArg.get("poiId") != null) {
                    poiId = (int) toArg.get("poiId");
                }
                lat = (double) toArg.get("lat");
                lng = (double) toArg.get("lng");

                LatLng latLng = new LatLng(lat, lng);
                controller.eventListener().onNavigateTo(latLng, poiId, poiType, name);
            }
            result.success(null);
        }
    }
    /**
     * 分享
     */
    class OnShare implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // A bad argument type or an exception from onShare is caught and ignored, so Flutter
            // still gets success.
            try {
                Map<String, String> data = (Map<String, String>) call.arguments();

                controller.eventListener().onShare(data);

            } catch (Exception e) {

            }
            result.success(null);
        }
    }
    /**
     * 更新TouchRect列表
     */
    class OnUpdateTouchRectList implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // Clearing first means the list holds only the latest set. If list is missing, the
            // loop throws after the clear and leaves the list empty.
            touchRectList.clear();
            Map<String, Object> params = (Map<String, Object>) call.arguments();
            List<Map<String, Object>> list = (List<Map<String, Object>>) params.get("list");

            for (Map<String, Object> item : list) {
                // Each edge arrives as a double in Flutter logical pixels and is converted by
                // fromLogicPixel into the native pixels that MotionEvent coordinates use.
                final RectF rectF = new RectF(fv.fromLogicPixel((double) item.get("left")),
                        fv.fromLogicPixel((double) item.get("top")),
                        fv.fromLogicPixel((double) item.get("right")),
                        fv.fromLogicPixel((double)item.get("bottom")));
                Log.i(TAG, "OnUpdateTouchRectList:" + rectF);
                touchRectList.add(rectF);
            }
            result.success(null);
        }
    }
    /**
     * Flutter端已无可pop的页面
     */
    class OnNothingToPop implements ChannelCall {

        @Override
        public void onCall(MethodCall call, MethodCallResult result) {
            // With no Flutter page left, emptying the list stops touch and back-press
            // interception; visible=false is sent only if the page was marked visible.
            touchRectList.clear();

            if (pageViewVisible) {
                pageViewVisible = false;
                sendPageViewVisibleChangeEvent();
            }
            result.success(null);
        }
    }
}
