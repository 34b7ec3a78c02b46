/*
 * Base class for map views shown inside a dialog; it holds the activity, the Flutter controller,
 * the current dialog fragment and a lazily inflated content view. initMapView creates the
 * TTMapView and ties it to the activity lifecycle. When the map becomes ready, it stores the
 * MapboxMap, routes camera events to the subclass hooks, initialises MapController, embeds the
 * Flutter main view in the overlay container, notifies the listener and finally calls onMapReady.
 * While attached, the view receives ClearMarkerEvent through EventBus. Static helpers turn Gson
 * trees or JSON text into plain maps and lists.
 */
package com.dralabex.supermap.base.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.R;
import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.HomeBaseDialogFragment;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.utils.MapTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MapStandaloneView {
  private static final String TAG = MapStandaloneView.class.getSimpleName();
  /**
   * Null until the map-ready callback, and the camera listeners that read it are only registered
   * inside that callback.
   */
  protected MapboxMap mMapCtrl;
  public final FlutterViewController flutterViewController;
  protected FragmentActivity mFragmentActivity;
  protected HomeBaseDialogFragment mHomeBaseDialogFragment;
  protected View mContentView;

  /**
   * Must be set before the map is ready, because its value is handed to createMainView at that
   * point; returns this so calls can be chained.
   */
  public MapStandaloneView setFlutterExtendData(Map flutterExtendData) {
    this.flutterExtendData = flutterExtendData;
    return this;
  }

  private Map flutterExtendData;

  public MapStandaloneView(FragmentActivity fragmentActivity, FlutterViewController flutterViewController) {
    this.mFragmentActivity = fragmentActivity;
    this.flutterViewController = flutterViewController;
  }

  /**
   * Called by subclasses from their attach listener and paired with the unregister call on detach.
   */
  public void onViewAttachedToWindow() {
    EventBus.getDefault().register(this);
  }

  public void onViewDetachedToWindow() {
    EventBus.getDefault().unregister(this);
  }

  /**
   * Runs on the main thread and clears the pin marker only when MapController already has a map.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(final ClearMarkerEvent event) {
    if (MapController.map() != null) {
      MapController.map().clearPinMarker();
    }
  }


  protected void initMapView(final TTMapView ttMapView, final FlutterViewController.MainViewCreateListener listener) {
    ttMapView.setOnAmapLogoVisibleChangedListener(visible -> {
      if (flutterViewController != null) {
        flutterViewController.onAmapLogoVisibleChanged(visible);
      }
    });
    ttMapView.onCreate(null);
    // Registering the view as a lifecycle observer lets it follow the activity's lifecycle events.
    mFragmentActivity.getLifecycle().addObserver(ttMapView);
    // The lambda parameter shadows the field, so it is copied into the field explicitly.
    ttMapView.setMapReadyListener(mMapCtrl -> {
      this.mMapCtrl = mMapCtrl;
      this.mMapCtrl.addOnCameraMoveListener(this::onCameraMoveCallback);
      this.mMapCtrl.addOnCameraIdleListener(this::onCameraIdleCallback);

      MapController.get().onMapReady(ttMapView.getContext(), mMapCtrl);
      ttMapView.setMapInterface(MapController.map());
      // 动态给map添加FlutterView
      final ViewGroup flutterViewRef = mContentView.findViewById(R.id.fv_map_overlay);
      // The overlay's width and height are read when the map is ready and passed on together with
      // the status bar height and the extend data.
      flutterViewController.createMainView(mFragmentActivity, flutterViewRef, flutterViewRef.getWidth(), flutterViewRef.getHeight(),
          StatusBarUtil.getStatusBarHeight(mFragmentActivity), flutterExtendData, null);

      if (listener != null) {
        // Posting runs created on the UI thread after the current work finishes, instead of from
        // inside this callback.
        mContentView.post(listener::created);
      }
      flutterViewController.registerOnMapClickForStandalone();
      // The subclass hook runs last, after the Flutter view exists and map clicks are registered.
      onMapReady(ttMapView);
    });
  }

  /**
   * Contract: return true when the content view is created by this call and false when it already
   * existed.
   */
  abstract boolean initMapIfNeed(FlutterViewController.MainViewCreateListener listener);

  abstract void onCameraMoveCallback();

  abstract void onCameraIdleCallback();

  protected void onMapReady(final TTMapView ttMapView) {
    // do nothing
  }

  /**
   * Recursively converts objects to maps and arrays to lists, and keeps primitives and nulls as
   * JsonElement values; for example, {"a":[1,{"b":2}]} becomes {a=[JsonPrimitive 1,
   * {b=JsonPrimitive 2}]}.
   */
  public static Map<String, Object> toMap(JsonObject json) {
    Map<String, Object> result = new HashMap<>();
    Set<Map.Entry<String, JsonElement>> entrySet = json.entrySet();
    Iterator<Map.Entry<String, JsonElement>> iterator = entrySet.iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, JsonElement> entry = iterator.next();
      String key = entry.getKey();
      // Declared as Object so that a nested element can be replaced by its converted form.
      Object value = entry.getValue();
      if (value instanceof JsonArray) {
        value = toList((JsonArray) value);
        result.put(key, value);
      } else if (value instanceof JsonObject) {
        value = toMap((JsonObject) value);
        result.put(key, value);
      } else {
        result.put(key, value);
      }
    }
    return result;
  }

  /**
   * Uses the same recursion as toMap, keeping the element order of the array.
   */
  public static List<Object> toList(JsonArray json) {
    List<Object> result = new ArrayList<>();
    for (int i = 0; i < json.size(); i++) {
      Object value = json.get(i);
      if (value instanceof JsonArray) {
        value = toList((JsonArray) value);
      } else if (value instanceof JsonObject) {
        value = toMap((JsonObject) value);
      }
      result.add(value);
    }
    return result;
  }

  /**
   * The conversion is done by MapTypeAdapter, registered for Map<String, Object>; Gson returns
   * null for a null or empty string.
   */
  public static Map<String, Object> parseJson(String json) {
    Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String, Object>>() {
    }.getType(), new MapTypeAdapter()).create();
    Map<String, Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
    }.getType());
    return map;
  }


  /**
   * Returns false when there is no controller, which lets MapDialog dismiss on back.
   */
  public boolean onBackPressed() {
    if (flutterViewController != null) {
      return flutterViewController.onMapViewBackPressed();
    }
    return false;
  }

  public View getContentView() {
    return mContentView;
  }

  public void showMapView() {
    if (flutterViewController != null) {
      flutterViewController.showMapView();
    }
  }

  public void hideMapView() {
    if (flutterViewController != null) {
      flutterViewController.hideMapView();
    }
  }

  /**
   * Empty by default; MapDialog forwards permission results here.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  }

  /**
   * Set by MapDialog.show and cleared to null on dismiss.
   */
  public void setDialog(HomeBaseDialogFragment mHomeBaseDialogFragment) {
    this.mHomeBaseDialogFragment = mHomeBaseDialogFragment;
  }

}
