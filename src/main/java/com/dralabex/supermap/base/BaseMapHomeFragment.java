/*
 * Hosts a native map with Flutter views layered on it for one plugin, and picks its layout,
 * topic-bar flag and startup path from pluginId. initView writes the plugin-dependent flag and the
 * bottom padding into extendData, then starts the map. The Flutter main and page views are created
 * in the overlay and content containers only once the map is ready. For the call-car plugin,
 * permission checks lead into initLocationService, which starts the shared LocationManager once
 * and forwards each fix to the map, MapController and Flutter. EventBus events clear pin markers
 * or toggle the location component.
 */
package com.dralabex.supermap.base;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.amap.api.location.AMapLocationClientOption;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.dralabex.map.location.LocationManager;
import com.dralabex.map.location.OnLocationChangeListener;
import com.dralabex.map.location.amap.AmapLocationProvider;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.R;
import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.LocationComponentEnableEvent;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.location.GcjWrapper;
import com.dralabex.supermap.utils.FlutterUtil;

import io.flutter.embedding.android.FlutterView;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseMapHomeFragment extends BaseFragment {

    private static final String TAG = BaseMapHomeFragment.class.getSimpleName();

    /**
     * Request code for the call-car permission prompt; onRequestPermissionsResult matches it to
     * retry location setup.
     */
    private static final int CALL_CARS_REQUEST_CODE = 20001;
    /**
     * Set by the map-ready callback; initMapView uses it as its already-initialised guard, and
     * updateZoom reads the camera from it.
     */
    private MapboxMap mMapCtrl;

    /**
     * False only for the call-car plugin (see afterInitPluginId); it reaches Flutter through
     * extendData.
     */
    private boolean isShowTopicBar = false;
    private int homeFragmentPaddingBottom = 0;
    private ViewGroup contentView;
    private TTMapView mMapView;
    private TextView mTvScale;
    /**
     * Guards initLocationService so the location manager is configured and started once; onDetach
     * stops it only when this is set.
     */
    private boolean isLocationInit = false;
    /**
     * Most recent non-null fix, replayed onto the map when initLocationService runs again after
     * setup.
     */
    private Location lastLocation;

    private FlutterViewController.HomePageEventListener mHomePageEventListener;

    @Override
    protected int getContentViewLayoutId() {
        // Four control-style plugins share the layout that initView pads below the status bar;
        // call-car gets its own layout and every other id gets the base layout.
        switch (pluginId) {
            case FlutterPluginIds.JOURNEY:
            case FlutterPluginIds.NIGHT:
            case FlutterPluginIds.CAMPGROUND:
            case FlutterPluginIds.RECOMMEND_ROUTE:
                return R.layout.control_map_home_layout;
            case FlutterPluginIds.CALL_CAR:
                return R.layout.base_home_layout_amap;
            default:
                return R.layout.base_home_layout;
        }
    }

    @Override
    public void onResume() {
        switch (pluginId) {
            case FlutterPluginIds.CALL_CAR:
                initLocationService();
                break;
            default:
                break;
        }
        super.onResume();
    }

    @Override
    public void afterInitPluginId() {
        super.afterInitPluginId();
        switch (pluginId) {
            case FlutterPluginIds.CALL_CAR:
                isShowTopicBar = false;
                break;
            default:
                isShowTopicBar = true;
                break;
        }
    }

    @Override
    protected void beforeInitFlutterView() {
        // Reads the bottom padding from the fragment's arguments, defaulting to 0 when the key is
        // absent; the arguments bundle itself must be set.
        homeFragmentPaddingBottom = getArguments().getInt("homeFragmentPaddingBottom", 0);
    }

    @Override
    protected void initView(View view) {
        // Both values are boxed and copied at this point, so later changes to the fields do not
        // reach extendData.
        extendData.put("isShowTopicBar", isShowTopicBar);
        extendData.put("homeFragmentPaddingBottom", homeFragmentPaddingBottom);

        contentView = view.findViewById(R.id.content);
        // Only the four control plugins' layout matches, so only they get status bar padding and
        // the closeMap handler.
        if(getContentViewLayoutId() == R.layout.control_map_home_layout){// 为状态栏留出顶部空间
            contentView.setPadding(0, StatusBarUtil.getStatusBarHeight(mActivity), 0, 0);
            view.findViewById(R.id.closeMap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        mMapView = view.findViewById(R.id.ttmapview);
        initMapView(view, mMapView);

        // 缩放级别
        mTvScale = view.findViewById(R.id.tv_scale);
        // The zoom label is shown only in the test environment and only if the layout has one;
        // updateZoom applies the same check.
        if (FlutterUtil.isTestEnv() && mTvScale != null) {
            mTvScale.setVisibility(View.VISIBLE);
        }
    }

    protected void initMapView(View view, TTMapView mapView) {
        // Map setup runs once; after the ready callback has stored mMapCtrl, further calls return
        // here.
        if (mMapCtrl != null) {
            return;
        }

        // 地图Logo显隐
        mapView.setOnAmapLogoVisibleChangedListener(visible -> {
            if (flutterViewController != null) {
                flutterViewController.onAmapLogoVisibleChanged(visible);
            }
        });

        // Passing null restores no saved state; the lifecycle observer then drives the map view
        // with the fragment's lifecycle.
        mapView.onCreate(null);
        getLifecycle().addObserver(mapView);
        mapView.setMapReadyListener((mapboxMap) -> {
            mMapCtrl = mapboxMap;

            // Both move and idle refresh the zoom label, so it tracks gestures and then shows the
            // settled value.
            mMapCtrl.addOnCameraMoveListener(this::updateZoom);
            mMapCtrl.addOnCameraIdleListener(this::updateZoom);

            // The shared MapController receives the ready map before the view is handed its
            // interface from MapController.map().
            MapController.get().onMapReady(mapView.getContext(), mMapCtrl);
            mapView.setMapInterface(MapController.map());

            ViewGroup rootView = view.findViewById(R.id.fv_map_overlay);
            mHomePageEventListener = new FlutterViewController.HomePageEventListener() {
                @Override
                public void openMap(FlutterViewController.MainViewCreateListener mainViewCreateListener) {
                }

                @Override
                public void closeHomePage() {
                }
            };

            // Both Flutter views are built only after the map is ready: the main one over the map
            // overlay with surface rendering, and the page one in contentView with texture
            // rendering. Each is sized from its container's current size and offset by the status
            // bar height.
            flutterViewController.createMainView(mFragmentActivity, rootView, FlutterView.RenderMode.surface, rootView.getWidth(),
                    rootView.getHeight(), StatusBarUtil.getStatusBarHeight(mActivity), extendData, null);
            flutterViewController.createPageView(mFragmentActivity, contentView, FlutterView.RenderMode.texture, contentView.getWidth(),
                    contentView.getHeight(), StatusBarUtil.getStatusBarHeight(mActivity), extendData, () -> {
                        // When the fragment was opened with a uri, it is forwarded to Flutter as a
                        // plugin intent once the page view has been created.
                        if (uri != null) {
                            // 外部路由进来的处理
                            flutterViewController.sendPluginIntent(new PluginIntent(uri.toString(), null, null, null));
                        }
                    });
            // 注册地图点击回调
            flutterViewController.registerOnMapClickForStandalone();

            // 完成启动初始化
            afterInitFlutterView();
            // 不同的插件在地图初始化后执行
            onDiffPluginInitOnMapReady(pluginId);
            // Call-car asks for storage and location and may start location; the other plugins
            // only check storage.
            switch (pluginId) {
                case FlutterPluginIds.CALL_CAR:
                    checkCallCarPermission();
                    break;
                default:
                    checkStoragePermission();
                    break;
            }
        });
    }

    void updateZoom() {
        if (FlutterUtil.isTestEnv() && mTvScale != null) {
            // Formats to one decimal place, for example zoom 14.26 shows "zoom: 14.3".
            mTvScale.setText("zoom: " + String.format("%.1f", mMapCtrl.getCameraPosition().zoom));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Flutter decides whether it consumed back; returning false without a controller lets the
        // host handle it.
        if (flutterViewController != null) {
            return flutterViewController.onPageBackPressed();
        }
        return false;
    }

    /**
     * 检查呼叫车权限
     */
    private void checkCallCarPermission() {
        //权限配置
        String[] needPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        // 需要检查动态权限(android 6.0以上)
        if (checkPermissions(needPermissions)) {
            // If already granted, location starts at once; otherwise the outcome arrives in
            // onRequestPermissionsResult under CALL_CARS_REQUEST_CODE.
            initLocationService();
        } else {
            requestPermissions(
                    needPermissions,
                    CALL_CARS_REQUEST_CODE);
        }
    }

    /**
     * 检查动态权限
     */
    private boolean checkLocationPermission() {
        String[] needPermissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        return checkPermissions(needPermissions);
    }

    /**
     * 直接定位
     */
    private void initLocationService() {
        // Does nothing unless checkLocationPermission reports location granted; storage is not
        // checked here.
        if (!checkLocationPermission()) {
            return;
        }
        if (!isLocationInit) {
            mMapView.gotLocationPermission();
            LocationManager mgr = LocationManager.Companion.getInstance();
            // Each non-null fix goes to the map's own location, to MapController, and to Flutter
            // as a getUserLocation framework intent carrying lat, lon and accuracy.
            GcjWrapper gcjWrapper = new GcjWrapper(new OnLocationChangeListener() {
                @Override
                public void onGpsStateChange(String gpsState, boolean permission) {
                }

                @Override
                public void onLocationUpdate(com.dralabex.map.location.Location location) {
                    if (location != null) {
                        LogUtils.d(TAG, "onLocationUpdate:" + location.toString());
                        mMapView.updateMyLocation(location);
                        // 地图控制类同步
                        MapController.get().setLocation(location);

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("lat", location.getLatitude());
                        map.put("lon", location.getLongitude());
                        map.put("accuracy", location.getAccuracy());
                        flutterViewController.sendPluginIntent(new PluginIntent(PluginIntent.frameworkUri("getUserLocation"), null,
                                map, null));
                        // The fix is stored in an android.location.Location field, so the module's
                        // Location type extends it.
                        lastLocation = location;
                    }
                }
            });
            mgr.setOnLocationChangeListener(gcjWrapper);

            ApplicationInfo applicationInfo = mActivity.getApplication().getApplicationInfo();
            AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
            // GPS优先
            aMapLocationClientOption.setGpsFirst(true);
            // 启用传感器
            aMapLocationClientOption.setSensorEnable(true);
            // The AMap provider runs GPS-first, sensor-assisted and in high-accuracy mode, and is
            // built with the app's icon and label resource.
            aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            AmapLocationProvider amapLocationProvider = new AmapLocationProvider(mActivity.getApplicationContext(),
                    applicationInfo.icon, applicationInfo.labelRes, aMapLocationClientOption,
                    false);
            mgr.addProvider(
                    amapLocationProvider
            );

            mgr.start(15 * 1000, true, true);
            // Set after start, so the next call takes the replay branch instead of adding a second
            // provider.
            isLocationInit = true;
        } else {
            // Repeat calls, for example on each call-car onResume, only redraw the last fix.
            if (lastLocation != null) {
                mMapView.updateMyLocation(lastLocation);
            }
        }
    }

    @Override
    public void onDetach() {
        // Stops the shared LocationManager singleton only if this fragment started it.
        if (isLocationInit) {
            LocationManager.Companion.getInstance().stop();
        }
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearMarkerEvent clearMarkerEvent) {
        // EventBus delivers this on the main thread; the pin marker is cleared only once
        // MapController has a map.
        if(MapController.map()!=null){
            MapController.map().clearPinMarker();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationComponentEnableEvent locationComponentEnableEvent) {
        // Ignored until initView has found the map view.
        if(mMapView!=null){
            mMapView.setLocationComponentEnabled(locationComponentEnableEvent.getEnable());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Calling initLocationService whatever the outcome is enough, since it checks location
        // permission itself and returns when it is denied.
        switch (requestCode) {
            case CALL_CARS_REQUEST_CODE:
                initLocationService();
                break;
            default:
                break;
        }
    }
}
