/*
 * Map home activity whose layout, topic-bar flag and startup permissions depend on the inherited
 * pluginId. initView stores the topic-bar flag in extendData and sets up the TTMapView. When the
 * map is ready, it hands the map to MapController, creates the Flutter main and page views over
 * it, and sends the launch Uri as a PluginIntent once the page view reports back. For "10000004"
 * it also starts a location service whose updates move the map's location marker, go to
 * MapController and are sent to Flutter; finish stops that service.
 */
package com.dralabex.supermap.base;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocationClientOption;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.dralabex.map.location.LocationManager;
import com.dralabex.map.location.OnLocationChangeListener;
import com.dralabex.map.location.amap.AmapLocationProvider;
import com.dralabex.module.common.fragment.BaseDialogFragment;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.module.common.utils.ActivityUtils;
import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.R;
import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.LocationComponentEnableEvent;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.location.GcjWrapper;
import com.dralabex.supermap.utils.FlutterUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseMapHomeActivity extends BaseActivity {
    private ViewGroup contentView;
    private TTMapView mMapView;
    private MapboxMap mMapCtrl;
    private TextView mTvScale;
    private boolean isShowTopicBar = false;
    /**
     * Ensures initLocationService adds and starts the provider only once, and tells finish whether
     * LocationManager must be stopped.
     */
    private boolean isLocationInit = false;
    private static final String TAG = BaseMapHomeActivity.class.getSimpleName();
    /**
     * Used by checkCallCarPermission; onRequestPermissionsResult retries location startup only for
     * this code.
     */
    private static final int CALL_CARS_REQUEST_CODE = 20001;
    /**
     * Latest location update, which is replayed on the map view when initLocationService runs
     * again after startup, for example from onResume.
     */
    private Location lastLocation;

    /**
     * Two-step mapping from pluginId to an index and then to a layout. For example, "10000009"
     * gives 3 and then control_map_home_layout, "10000004" gives 5 and then base_home_layout_amap,
     * and any other id keeps -1 and falls through to base_home_layout.
     */
    @Override
    protected int getContentViewLayoutId() {
        int idx = -1;
        switch (pluginId) {
            case "10000004":
                idx = 5;
                break;
            case "10000009":
                idx = 3;
                break;
            case "10000015":
                idx = 0;
                break;
            case "10000018":
                idx = 1;
                break;
            case "10000019":
                idx = 2;
                break;
            case "10000023":
                idx = 4;
                break;
        }
        switch (idx) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return R.layout.control_map_home_layout;
            case 5:
                return R.layout.base_home_layout_amap;
        }
        return R.layout.base_home_layout;
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. Without location permission initLocationService returns at
        // once; after startup it only redraws lastLocation.
        switch (pluginId) {
            case "10000004":
                initLocationService();
                break;
        }
        super.onResume();
    }

    @Override
    public void afterInitPluginId() {
        super.afterInitPluginId();
        // The topic bar is hidden only for "10000004"; every other id, the empty one included,
        // shows it.
        switch (pluginId) {
            case "10000004":
                isShowTopicBar = false;
                break;
            default:
                isShowTopicBar = true;
        }
    }

    @Override
    protected void initView() {
        // Stored before the map is ready, because the Flutter views created in the map-ready
        // listener receive extendData.
        extendData.put("isShowTopicBar", isShowTopicBar);
        contentView = findViewById(R.id.content);
        // Only the five ids mapped to control_map_home_layout get status-bar top padding and a
        // close button that finishes the activity.
        if (getContentViewLayoutId() == R.layout.control_map_home_layout) {
            contentView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
            findViewById(R.id.closeMap).setOnClickListener(view -> finish());
        }
        mMapView = findViewById(R.id.ttmapview);
        initMapView(mMapView);
        mTvScale = findViewById(R.id.tv_scale);
        // The scale label is shown only in the test environment; updateZoom makes the same check
        // before writing to it.
        if (FlutterUtil.isTestEnv()) {
            if (mTvScale != null) {
                mTvScale.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns early once a map has been delivered, so repeated calls do not create the map view
     * again. Adding the view as a lifecycle observer lets the activity lifecycle drive it after
     * onCreate.
     */
    protected void initMapView(TTMapView mapView) {
        if (mMapCtrl != null) {
            return;
        }
        mapView.setOnAmapLogoVisibleChangedListener(visible -> {
            if (flutterViewController != null) {
                flutterViewController.onAmapLogoVisibleChanged(visible);
            }
        });
        mapView.onCreate(null);
        getLifecycle().addObserver(mapView);
        // Order inside the listener: MapController must receive the map before setMapInterface
        // reads MapController.map(), and the Flutter views are created only after that.
        mapView.setMapReadyListener(map -> {
            mMapCtrl = map;
            mMapCtrl.addOnCameraMoveListener(this::updateZoom);
            mMapCtrl.addOnCameraIdleListener(this::updateZoom);

            MapController.get().onMapReady(mapView.getContext(), mMapCtrl);
            mapView.setMapInterface(MapController.map());
            ViewGroup overlay = findViewById(R.id.fv_map_overlay);
            flutterViewController.createMainView(this, overlay, overlay.getWidth(), overlay.getHeight(), StatusBarUtil.getStatusBarHeight(this), extendData, null);
            // The launch Uri, if any, is sent only after the page view is ready, through the
            // callback passed here.
            flutterViewController.createPageView(this, contentView.getWidth(), contentView.getHeight(), StatusBarUtil.getStatusBarHeight(this), this.extendData, () -> {
                if (uri != null) {
                    flutterViewController.sendPluginIntent(new PluginIntent(uri.toString(), null, null, null));
                }
            });
            flutterViewController.registerOnMapClickForStandalone();
            afterInitFlutterView();
            onDiffPluginInitOnMapReady(this.pluginId);

            // "10000004" checks both storage and location permissions; every other id checks only
            // storage.
            switch (this.pluginId) {
                case "10000004":
                    checkCallCarPermission();
                    break;
                default:
                    checkStoragePermission();
                    break;
            }

        });
    }

    /**
     * Writes the camera zoom with one decimal in the default locale, so a zoom of 12.34 shows
     * "zoom: 12.3". Nothing is shown outside the test environment.
     */
    void updateZoom() {
        if (FlutterUtil.isTestEnv()) {
            if (mTvScale != null) {
                mTvScale.setText("zoom: " + String.format("%.1f", mMapCtrl.getCameraPosition().zoom));
            }
        }
    }

    /**
     * If the top dialog is a BaseDialogFragment and its backPressed returns false, the dialog is
     * dismissed; true means the dialog consumed back. With no dialog, or a dialog of another type,
     * the activity finishes.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = ActivityUtils.getShowingDialogFragment(this);
        if (fragment != null && fragment instanceof BaseDialogFragment) {
            BaseDialogFragment baseDialogFragment = (BaseDialogFragment) fragment;
            if (!baseDialogFragment.backPressed()) {
                baseDialogFragment.dismiss();
            }
        } else {
            finish();
        }
    }


    /**
     * When all three permissions are granted, location starts at once; otherwise they are
     * requested and onRequestPermissionsResult retries. That retry checks only the location
     * permissions, so a denied storage permission does not block location.
     */
    private void checkCallCarPermission() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        if (checkPermissions(permissions)) {
            initLocationService();
        } else {
            ActivityCompat.requestPermissions(this, permissions, CALL_CARS_REQUEST_CODE);
        }
    }


    private boolean checkLocationPermission() {
        return checkPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    /**
     * The first call with permission builds and starts the service; later calls only redraw the
     * last known location, and calls without permission do nothing.
     */
    private void initLocationService() {
        if (!checkLocationPermission()) {
            return;
        }
        if (!isLocationInit) {
            mMapView.gotLocationPermission();
            LocationManager mgr = LocationManager.Companion.getInstance();
            OnLocationChangeListener gcjListener = new OnLocationChangeListener() {
                @Override
                public void onLocationUpdate(com.dralabex.map.location.Location location) {
                    // Each non-null update moves the map marker, updates MapController, sends lat,
                    // lon and accuracy to Flutter as a getUserLocation intent, and is kept as
                    // lastLocation.
                    if (location != null) {
                        LogUtils.d(BaseMapHomeActivity.TAG, "onLocationUpdate:" + location.toString());
                        mMapView.updateMyLocation(location);
                        MapController.get().setLocation(location);
                        Map<String, Object> params = new HashMap<>();
                        params.put("lat", location.getLatitude());
                        params.put("lon", location.getLongitude());
                        params.put("accuracy", location.getAccuracy());
                        flutterViewController.sendPluginIntent(new PluginIntent(PluginIntent.frameworkUri("getUserLocation"), null, params, null));
                        lastLocation = location;
                    }
                }

                @Override
                public void onGpsStateChange(String s, boolean b) {

                }
            };
            mgr.setOnLocationChangeListener(new GcjWrapper(gcjListener));
            ApplicationInfo info = getApplication().getApplicationInfo();
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setGpsFirst(true);
            option.setSensorEnable(true);
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mgr.addProvider(new AmapLocationProvider(this.getApplicationContext(), info.icon, info.labelRes, option, false));
            mgr.start(15 * 1000, true, true);
            isLocationInit = true;
        } else if (lastLocation != null) {
            mMapView.updateMyLocation(lastLocation);
        }
    }

    @Override
    public void finish() {
        // Stops LocationManager only if this activity started it.
        if (isLocationInit) {
            LocationManager.Companion.getInstance().stop();
        }
        super.finish();
    }

    /**
     * Delivered on the main thread, so map calls run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearMarkerEvent event) {
        if(MapController.map() !=null){
            MapController.map().clearPinMarker();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationComponentEnableEvent event) {
        if(mMapView !=null){
            mMapView.setLocationComponentEnabled(event.getEnable());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries regardless of the grant results, because initLocationService checks the location
        // permissions itself.
        if (requestCode == CALL_CARS_REQUEST_CODE) {
            initLocationService();
        }
    }
}
