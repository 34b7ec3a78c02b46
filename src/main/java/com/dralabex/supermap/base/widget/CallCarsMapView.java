/*
 * Builds the map view used when calling a car. On its first call, initMapIfNeed inflates the home
 * layout and starts map setup through the inherited initMapView. It also starts location tracking,
 * and each location fix is pushed to the Flutter side as a "getUserLocation" plugin intent. Once
 * the map is ready, the base class calls onMapReady, which limits the camera to a fixed
 * latitude/longitude box. Unlike NormalMapView, a repeat call returns false without notifying the
 * listener, and no attach listener registers the EventBus subscriber.
 */
package com.dralabex.supermap.base.widget;

import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocationClientOption;
import com.dralabex.map.location.Location;
import com.dralabex.map.location.LocationManager;
import com.dralabex.map.location.OnLocationChangeListener;
import com.dralabex.map.location.amap.AmapLocationProvider;
import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.R;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.location.GcjWrapper;
import com.dralabex.supermap.utils.FlutterUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于叫车
 */
public class CallCarsMapView extends NormalMapView{

  public CallCarsMapView(FragmentActivity fragmentActivity, FlutterViewController flutterViewController) {
    super(fragmentActivity, flutterViewController);
  }

  /**
   * Returns true only when it inflates the content view now and false when one already exists;
   * MapDialog.show reacts to false by calling showMapView.
   */
  boolean initMapIfNeed(final FlutterViewController.MainViewCreateListener listener) {
    if (mContentView != null) {
      return false;
    }

    mContentView = LayoutInflater.from(mFragmentActivity).inflate(R.layout.base_home_layout, null);

    TTMapView ttMapView = mContentView.findViewById(R.id.ttmapview);
    initMapView(ttMapView, listener);

    ttMapView.gotLocationPermission();


    LocationManager locationManager = LocationManager.Companion.getInstance();
    // Each update passes through GcjWrapper before reaching this listener, and the listener sends
    // latitude and longitude to Flutter under the keys "lat" and "lon".
    locationManager.setOnLocationChangeListener(new GcjWrapper(new OnLocationChangeListener() {
      @Override
      public void onLocationUpdate(Location location) {
        // Null updates are dropped, so Flutter only ever receives complete coordinate pairs.
        if (location != null) {
          Map map = new HashMap();
          map.put("lat", location.getLatitude());
          map.put("lon", location.getLongitude());
          flutterViewController.sendPluginIntent(new PluginIntent(PluginIntent.frameworkUri("getUserLocation"), null, map, null));
        }
      }
      @Override
      public void onGpsStateChange(String s, boolean b) {}
      
    }));
    ApplicationInfo applicationInfo = mFragmentActivity.getApplicationInfo();
    AMapLocationClientOption option = new AMapLocationClientOption();
    option.setGpsFirst(true);
    option.setSensorEnable(true);
    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    // The AMap provider is configured to prefer GPS, use sensors and run in high-accuracy mode,
    // and it is given the app's icon and label resource ids.
    locationManager.addProvider(new AmapLocationProvider(
        mFragmentActivity.getApplicationContext(), applicationInfo.icon, applicationInfo.labelRes
      , option, false)); //高德定位
    // Tracking is started only after both the listener and the provider are registered.
    locationManager.start(3000, true, true);

    mTvScale = mContentView.findViewById(R.id.tv_scale);
    // The zoom label is made visible only in the test environment, which matches
    // NormalMapView.updateZoom writing to it only there.
    if (FlutterUtil.isTestEnv()) {
      mTvScale.setVisibility(View.VISIBLE);
    }
    return true;
  }

  /**
   * Runs at the end of the map-ready callback and bounds the map to latitudes 3.83703–53.563624
   * and longitudes 73.502355–135.09567.
   */
  protected void onMapReady(final TTMapView ttMapView) {
    MapController.get().restrictMapArea(
        53.563624,// 正北
        135.09567, // 正东
        3.83703, // 正南
        73.502355  // 正西
    );
  }
}
