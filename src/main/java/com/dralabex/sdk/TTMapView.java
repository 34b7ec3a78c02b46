/*
 * Wraps a map view in a frame layout, builds its options from XML attributes and saved camera
 * preferences, and loads a style once the map controller arrives asynchronously. syncMap's style
 * callback is where the location adapter, click and camera listeners, compass look, ready callback
 * and extra icons are all set up. Camera callbacks fan out to the region listener, refresh the
 * debug text, toggle the logo overlay and, after user gestures, debounce a save of the camera into
 * shared preferences. The constructor reads those same preference keys back when restoring. Host
 * lifecycle events must be forwarded to the inner map view.
 */
package com.dralabex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.dralabex.module.common.locale.LocaleHelper;
import com.dralabex.module.common.widget.UIUtil;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TTMapView extends FrameLayout implements MapView.OnWillStartLoadingMapListener,
        MapView.OnDidFinishLoadingMapListener,
        MapView.OnDidFailLoadingMapListener, MapboxMap.OnCameraMoveStartedListener,
        MapboxMap.OnCameraMoveListener,
        MapboxMap.OnMapClickListener, MapboxMap.OnCameraIdleListener, MapView.OnDidFinishRenderingFrameListener,
        LifecycleObserver {

    /**
     * Read only inside syncMap, so it must be set before the style is chosen; when null, the
     * non-test style path is used.
     */
    public static Settings settings;
    private final static String TAG = "TTMapView";
    public static final String TTMAP_MY_POS_ZOOM = "ttmap_my_pos_zoom";
    public static final String TTMAP_MY_POS_TILT = "ttmap_my_pos_tilt";
    public static final String TTMAP_MY_POS_BEARING = "ttmap_my_pos_bearing";
    public static final String TTMAP_MY_POS_ROTATE = "ttmap_my_pos_rotate";
    public static final String TTMAP_MY_POS_LAT = "ttmap_my_pos_lat";
    public static final String TTMAP_MY_POS_LNG = "ttmap_my_pos_lng";
    /**
     * Static, so it is shared by every instance: once any instance is told about permission, later
     * instances create their location adapter as soon as their style loads.
     */
    private static boolean mGotLocationPermission;

    private CustomMapView mMapView;
    private MapboxMap mMapCtrl;
    private MapboxMap.OnMapClickListener clickListener;
    private boolean mCameraMoveByUser;
    private MapView.OnDidFinishRenderingFrameListener onDidFinishRenderingFrameListener;
    private MapReadyListener mMapReadyListener;
    private TextView mDebugTextView;
    private ImageView mAMapLogoImg;
    private MapCommonInterface mMapIf;
    private MapRegionChangedListener mRegionChangedListener;
    private MapLoadingListener mMapLoadingListener;
    /**
     * Camera from the previous move callback; null until the first move, and used only to detect
     * zoom changes between moves.
     */
    private CameraPosition prevPosition;
    private LocationAdapter mLocAdapter;
    private int compassLeftMargin;
    private int compassTopMargin;
    private int mAMapLogoBottomMargin;
    private String stylePostfix;
    private OnAmapLogoVisibleChangedListener onAmapLogoVisibleChangedListener;
    private FrameLayout flutterOverlayContainer;
    /**
     * Built during field initialisation in the constructor, so its handler binds to the
     * constructing thread's looper and saves run on that thread.
     */
    private final LocationSaver mLocationSaver = new LocationSaver();
    /**
     * Enables both reading the saved camera in the constructor and saving it after user gestures
     * in onCameraIdle.
     */
    private boolean mRestoreCameraPosition;
    /**
     * When true, the saver stores the last user location instead of the current camera.
     */
    private boolean mFollowUserLocationWhenReady;
    private boolean onlyOnline;
    private String stylePath;
    private boolean loadExtraIcon;
    /**
     * When false, the map controller stays null until the owner calls syncMap itself, and every
     * mMapCtrl-dependent call is skipped until then.
     */
    private boolean autoSync;

    public CustomMapView getMapView() {
        return mMapView;
    }

    public TTMapView(@NonNull Context context) {
        this(context, null);
    }

    public TTMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute defaults: compass margins 11 and 60, which syncMap converts from dp to pixels;
     * zoom range 1 to 19; extra icons and auto sync on.
     */
    public TTMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TTMapView);

        boolean mapTop = a.getBoolean(R.styleable.TTMapView_map_top, false);
        boolean compassEnabled = a.getBoolean(R.styleable.TTMapView_compass_enable, true);
        compassLeftMargin = a.getInt(R.styleable.TTMapView_compass_left_margin, 11);
        compassTopMargin = a.getInt(R.styleable.TTMapView_compass_top_margin, 60);
        mRestoreCameraPosition = a.getBoolean(R.styleable.TTMapView_restore_camera_position, false);
        mFollowUserLocationWhenReady = a.getBoolean(R.styleable.TTMapView_follow_user_location_when_ready, false);
        stylePostfix = a.getString(R.styleable.TTMapView_style_url_postfix);
        int minZoom = a.getInt(R.styleable.TTMapView_min_zoom, 1);
        int maxZoom = a.getInt(R.styleable.TTMapView_max_zoom, 19);
        onlyOnline = a.getBoolean(R.styleable.TTMapView_only_online, false);
        stylePath = a.getString(R.styleable.TTMapView_style_json_path);
        loadExtraIcon = a.getBoolean(R.styleable.TTMapView_load_extra_icon, true);
        autoSync = a.getBoolean(R.styleable.TTMapView_auto_sync, true);
        mAMapLogoBottomMargin = a.getInt(R.styleable.TTMapView_amap_logo_bottom_margin, 10);

        a.recycle();
        MapboxMapOptions options = new MapboxMapOptions();
        // A single stored flag under the rotate key drives both tilt and rotate gestures,
        // defaulting to off.
        options.textureMode(false)
                .foregroundLoadColor(getResources().getColor(R.color.map_foregroundload_color))
                .debugActive(false)
                .minZoomPreference(minZoom)
                .maxZoomPreference(maxZoom)
                .tiltGesturesEnabled(DralabexMapBox.getDefaultSharedPreferences().getBoolean(TTMAP_MY_POS_ROTATE, false))
                .rotateGesturesEnabled(DralabexMapBox.getDefaultSharedPreferences().getBoolean(TTMAP_MY_POS_ROTATE, false))
                .logoEnabled(false)
                .compassEnabled(compassEnabled)
                .attributionEnabled(false)
                .renderSurfaceOnTop(mapTop);
        // Zoom, latitude and longitude are stored as strings and parsed back here, while tilt and
        // bearing are stored as floats, matching how LocationSaver writes them.
        if (mRestoreCameraPosition) {
            float tilt = DralabexMapBox.getDefaultSharedPreferences().getFloat(TTMAP_MY_POS_TILT, 0);
            float bearing = DralabexMapBox.getDefaultSharedPreferences().getFloat(TTMAP_MY_POS_BEARING, 0);
            double zoom = Double.parseDouble(DralabexMapBox.getDefaultSharedPreferences().getString(TTMAP_MY_POS_ZOOM, "3"));
            double lat = Double.parseDouble(DralabexMapBox.getDefaultSharedPreferences().getString(TTMAP_MY_POS_LAT, "22.3144481"));
            double lng = Double.parseDouble(DralabexMapBox.getDefaultSharedPreferences().getString(TTMAP_MY_POS_LNG, "114.1831872"));
            options.camera(new CameraPosition.Builder()
                    .tilt(tilt)
                    .bearing(bearing)
                    .zoom(zoom)
                    .target(new LatLng(lat, lng))
                    .build());
        }
        // The map listeners are registered here, before the controller exists; camera and click
        // listeners can only be added later, in syncMap's style callback.
        mMapView = new CustomMapView(getContext(), options);
        mMapView.addOnWillStartLoadingMapListener(this);
        mMapView.addOnDidFinishLoadingMapListener(this);
        mMapView.addOnDidFailLoadingMapListener(this);
        mMapView.addOnDidFinishRenderingFrameListener(this);
        if (autoSync) {
            syncMap(context);
        }
        // Children stack in the order they are added: the map fills the frame, the overlay
        // container sits above it, and any debug or logo layers added later go on top of both.
        addView(mMapView, -1, -1);
        flutterOverlayContainer = new FrameLayout(context);
        addView(flutterOverlayContainer, -1, -1);
    }

    public void setOnAmapLogoVisibleChangedListener(OnAmapLogoVisibleChangedListener onAmapLogoVisibleChangedListener) {
        this.onAmapLogoVisibleChangedListener = onAmapLogoVisibleChangedListener;
    }

    @Override
    public void onDidFailLoadingMap(String message) {
        Log.e(TAG, "fail loading map:" + message);
        if (mMapLoadingListener != null) {
            mMapLoadingListener.onFinishLoading(false);
        }
    }

    @Override
    public void onDidFinishLoadingMap() {
        if (mMapLoadingListener != null) {
            mMapLoadingListener.onFinishLoading(true);
        }
    }

    @Override
    public void onWillStartLoadingMap() {
        if (mMapLoadingListener != null) {
            mMapLoadingListener.onStartLoading();
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only REASON_API_GESTURE counts as a user move; programmatic and animated moves clear the
        // flag, so onCameraIdle skips the save for them.
        boolean byUser = mCameraMoveByUser = reason == MapboxMap.OnCameraMoveStartedListener.REASON_API_GESTURE;
        if (mRegionChangedListener != null) {
            mRegionChangedListener.onChangeStarted(byUser);
        }
    }

    @Override
    public void onCameraMove() {
        // Relies on mMapCtrl being set, which is true because this listener is registered only
        // after the controller arrives.
        CameraPosition cameraPosition = mMapCtrl.getCameraPosition();
        if (mRegionChangedListener != null) {
            mRegionChangedListener.onMapMoved();
            // On the first move there is no previous camera, so 1 is reported as the old zoom; for
            // example, a first move at zoom 12 reports (1, 12).
            if (prevPosition == null || prevPosition.zoom != (cameraPosition.zoom)) {
                mRegionChangedListener.onZoomChanged(prevPosition == null ? 1 : prevPosition.zoom, cameraPosition.zoom);
            }
        }
        prevPosition = cameraPosition;
        updateDebugText();
    }

    @Override
    public void onCameraIdle() {
        if (mRegionChangedListener != null) {
            mRegionChangedListener.onCameraIdle();
        }
        checkAMapLogo();
        // Each idle after a user gesture restarts a 2 second timer, so a burst of gestures writes
        // only once, after the last one settles.
        if (mCameraMoveByUser && mRestoreCameraPosition) {
            mLocationSaver.postSave();
        }
    }

    /**
     * Runs asynchronously: the controller is stored first, then the style loads, and all remaining
     * setup waits for the style callback, because the location component needs a loaded style.
     */
    public void syncMap(Context context) {
        mMapView.getMapAsync(mMapCtrl -> {
            this.mMapCtrl = mMapCtrl;
            // 设置样式
            String style;
            // Style precedence: an explicit JSON path wins; otherwise onlyOnline picks a bundled
            // asset by locale; otherwise a local style server URL is used, with a test segment
            // when settings say so and the postfix appended.
            if (!TextUtils.isEmpty(stylePath)) {
                style = stylePath;
            } else if (onlyOnline) {
                if (LocaleHelper.isZH()) {
                    style = "asset://mapbox_style_zh.json";
                } else {
                    style = "asset://mapbox_style_en.json";
                }
            } else {
                if (settings != null && settings.isTestEnv) {
                    style = "http://127.0.0.1:8102/style/" + "test/";
                } else {
                    style = "http://127.0.0.1:8102/style/";
                }
                if (!TextUtils.isEmpty(stylePostfix)) {
                    style += stylePostfix;
                }
            }
            // Everything in this callback runs again each time syncMap is called.
            this.mMapCtrl.setStyle(style, loadedStyle -> {
                if (mLocAdapter == null) {
                    // The adapter is created here only if permission was already granted;
                    // otherwise gotLocationPermission creates it later, and create returns null
                    // until then.
                    mLocAdapter = LocationAdapter.create(getContext(), mMapCtrl, mGotLocationPermission);
                }
                // The click listener is removed before it is added so it is never registered
                // twice; onAttachedToWindow does the same.
                this.mMapCtrl.removeOnMapClickListener(TTMapView.this);
                this.mMapCtrl.addOnMapClickListener(TTMapView.this);
                this.mMapCtrl.addOnCameraMoveStartedListener(TTMapView.this);
                this.mMapCtrl.addOnCameraMoveListener(TTMapView.this);
                this.mMapCtrl.addOnCameraIdleListener(TTMapView.this);

                mMapCtrl.getUiSettings().setCompassGravity(Gravity.TOP | Gravity.LEFT);
                // The stored compass margins are in dp and are converted to pixels here; for
                // example, 11 dp at density 2 gives 22 px.
                mMapCtrl.getUiSettings().setCompassMargins(UIUtil.dip2px(context, compassLeftMargin), UIUtil.dip2px(context, compassTopMargin), 0, 0);
                mMapCtrl.getUiSettings().setCompassImage(context.getResources().getDrawable(R.drawable.ttmap_compass_icon));
                View compass = mMapView.findViewById(R.id.compassView);
                ViewGroup.LayoutParams layoutParams = compass.getLayoutParams();
                // Resizes the compass view that the map creates, so it is the same 33 dp square
                // whatever image is used.
                layoutParams.width = layoutParams.height = UIUtil.dp2px(33);

                // Fires only once the style has loaded; a listener set later is called straight
                // away by setMapReadyListener instead.
                if (mMapReadyListener != null) {
                    mMapReadyListener.onMapReady(this.mMapCtrl);
                }
                if (loadExtraIcon) {
                    loadExtraIconsAsync();
                }
                updateDebugText();
            });
        });
    }

    public FrameLayout getFlutterOverlayContainer() {
        return flutterOverlayContainer;
    }

    /**
     * Logo visibility is recomputed at once, because it depends on zoom and screen center, both
     * read through this interface.
     */
    public void setMapInterface(MapCommonInterface mapIf) {
        this.mMapIf = mapIf;
        checkAMapLogo();
    }

    /**
     * The listeners live on the inner map view and are called from its onTouchEvent on every down
     * and up.
     */
    public void addMapTouchListener(MapTouchListener l) {
        mMapView.mapDownUpListeners.add(l);
    }

    public void removeMapTouchListener(MapTouchListener l) {
        mMapView.mapDownUpListeners.remove(l);
    }

    /**
     * Registration is done again on attach, undoing the removal in onDetachedFromWindow, so a view
     * that is detached and reattached still gets clicks.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mMapCtrl != null) {
            mMapCtrl.removeOnMapClickListener(this);
            mMapCtrl.addOnMapClickListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mMapCtrl != null) {
            mMapCtrl.removeOnMapClickListener(this);
        }
        // Drops any pending camera save so it cannot run after the view has left the window.
        mLocationSaver.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * These three calls carry no lifecycle annotation, so the host must forward them by hand,
     * while start through destroy arrive only if this view is registered as an observer on a
     * Lifecycle.
     */
    public void onCreate(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
    }

    public void onLowMemory() {
        mMapView.onLowMemory();
    }

    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        mMapView.onStart();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        mMapView.onResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        mMapView.onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        mMapView.onStop();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        mMapView.onDestroy();
    }

    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        if (clickListener != null) {
            return clickListener.onMapClick(point);
        }
        return false;
    }

    public void setClickListener(MapboxMap.OnMapClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Holds the map's location component, which shows locations pushed in from outside, plus the
     * last location it accepted.
     */
    static class LocationAdapter {
        final @Nullable
        LocationComponent component;
        Location location;

        /**
         * Returns null unless there is a controller, its style has loaded and permission was
         * granted, so every caller has to null-check the result.
         */
        static LocationAdapter create(Context context, MapboxMap mMapCtrl
                , boolean gotPermission) {
            LocationAdapter locAdapter = null;
            if (mMapCtrl != null && mMapCtrl.getStyle() != null && gotPermission) {
                locAdapter = new LocationAdapter(context, mMapCtrl);
            }
            return locAdapter;
        }

        LocationAdapter(Context context, MapboxMap mMapCtrl) {
            component = mMapCtrl.getLocationComponent();
            // No location engine is set, so the puck moves only when updateLocation pushes a
            // location in.
            LocationComponentActivationOptions.Builder builder = new LocationComponentActivationOptions
                    .Builder(context, mMapCtrl.getStyle());
            LocationComponentActivationOptions options = builder
                    //不需要构造内置引擎
                    .locationEngine(null)
                    //不需要使用内置引擎
                    .useDefaultLocationEngine(false)
                    .styleRes(R.style.normal_mapbox_LocationLayer)
                    .build();
            component.activateLocationComponent(options);
            component.setLocationEngine(null);
            component.setLocationComponentEnabled(true);
            component.setRenderMode(RenderMode.COMPASS);
        }

        /**
         * Changes the component only when the requested state differs from the current one.
         */
        public void setEnabled(boolean show) {
            if (show != component.isLocationComponentEnabled()) {
                component.setLocationComponentEnabled(show);
            }
        }

        public void updateLocationWithBearing(Location location) {
            // The incoming bearing is passed through Math.toDegrees, so callers supply radians;
            // for example, 1.5708 becomes about 90. The caller's Location object is modified in
            // place.
            location.setBearing((float) Math.toDegrees(location.getBearing()));
            this.updateLocation(location);
        }

        /**
         * The default mode uses the normal style with compass rendering, while both navigation
         * modes switch to the navigation style with GPS rendering; values outside the three
         * constants change nothing.
         */
        public void setMode(Context context, @LocationTrackMode int mode) {
            switch (mode) {
                case LOC_MODE_DEFAULT:
                    component.applyStyle(context, R.style.normal_mapbox_LocationLayer);
                    component.setRenderMode(RenderMode.COMPASS);
                    break;
                case LOC_MODE_NAVIGATION_VEHICLE:
                    component.applyStyle(context, R.style.nav_mapbox_LocationLayer);
                    component.setRenderMode(RenderMode.GPS);
                    break;
                case LOC_MODE_NAVIGATION_PEDESTRIAN:
                    component.applyStyle(context, R.style.nav_mapbox_LocationLayer);
                    component.setRenderMode(RenderMode.GPS);
                    break;
                default:
                    break;
            }
        }

        /**
         * The location is remembered only if the forced update succeeds; an exception is printed,
         * and the last accepted location is kept.
         */
        void updateLocation(Location location) {
            try {
                component.forceLocationUpdate(location);
                this.location = location;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Location getLastLocation() {
            return location;
        }
    }

    /**
     * Can be called before the style loads; create then returns null, and the style callback makes
     * the adapter later.
     */
    public void gotLocationPermission() {
        mGotLocationPermission = true;
        if (mLocAdapter == null) {
            mLocAdapter = LocationAdapter.create(getContext(), mMapCtrl, mGotLocationPermission);
        }
    }

    public void updateMyLocation(Location location) {
        if (mLocAdapter != null) {
            mLocAdapter.updateLocation(location);
        }
    }

    public void updateMyLocationWithBearing(Location location) {
        if (mLocAdapter != null) {
            mLocAdapter.updateLocationWithBearing(location);
        }
    }

    public void setLocationComponentEnabled(boolean show) {
        if (mLocAdapter != null) {
            mLocAdapter.setEnabled(show);
        }
    }

    public static final int LOC_MODE_DEFAULT = 0;
    public static final int LOC_MODE_NAVIGATION_VEHICLE = 1;
    public static final int LOC_MODE_NAVIGATION_PEDESTRIAN = 2;

    public void setLocationMode(@LocationTrackMode int mode) {
        if (mLocAdapter != null) {
            mLocAdapter.setMode(getContext(), mode);
        }
    }

    public Location getLastLocation() {
        return mLocAdapter != null ? mLocAdapter.getLastLocation() : null;
    }

    public void setOnDidFinishRenderingFrameListener(MapView.OnDidFinishRenderingFrameListener onDidFinishRenderingFrameListener) {
        this.onDidFinishRenderingFrameListener = onDidFinishRenderingFrameListener;
    }

    @Override
    public void onDidFinishRenderingFrame(boolean fully) {
        if (onDidFinishRenderingFrameListener != null) {
            onDidFinishRenderingFrameListener.onDidFinishRenderingFrame(fully);
        }
    }

    /**
     * Fires at once if the map is already ready, so the listener can be set before or after
     * syncMap finishes.
     */
    public void setMapReadyListener(MapReadyListener listener) {
        mMapReadyListener = listener;
        if (mMapCtrl != null && mMapReadyListener != null) {
            mMapReadyListener.onMapReady(mMapCtrl);
        }
    }

    public void setMapRegionChangedListener(MapRegionChangedListener listener) {
        mRegionChangedListener = listener;
    }

    public void setMapLoadingListener(MapLoadingListener mapLoadingListener) {
        mMapLoadingListener = mapLoadingListener;
    }

    /**
     * Called from camera moves and the style callback, both after mMapCtrl is set, which the zoom
     * line depends on. When the stored debug flag is off, the text view is only hidden, never
     * removed.
     */
    private void updateDebugText() {
        if (MapConfig.isDebugMode()) {
            if (mDebugTextView == null) {
                mDebugTextView = new TextView(getContext());
                mDebugTextView.setOnClickListener(v -> {
                    if (mMapCtrl != null) {
                        mMapCtrl.cycleDebugOptions();
                    }
                });
                RelativeLayout parentLayout = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                params.leftMargin = UIUtil.dip2px(getContext(), 8);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                parentLayout.addView(mDebugTextView, params);
                addView(parentLayout, -1, -1);
            }
            if (mDebugTextView.getVisibility() != View.VISIBLE) {
                mDebugTextView.setVisibility(View.VISIBLE);
            }
            // Zoom is shown with one decimal; for example, 14.26 reads as 14.3, followed by the
            // tile mode label on a second line.
            String info = "z: " + String.format("%.1f", mMapCtrl.getCameraPosition().zoom);
            info += "\n" + MapConfig.getTileModeString();
            mDebugTextView.setText(info);
        } else {
            if (mDebugTextView != null && mDebugTextView.getVisibility() != View.GONE) {
                mDebugTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The logo is shown only when a map interface is set, its zoom is above 8 and
     * isScreenCenterInChinaMainland() is true; for example, zoom 8 hides it and zoom 8.5 can show
     * it.
     */
    private void checkAMapLogo() {
        setAMapLogoVisibility(mMapIf != null && mMapIf.getZoom() > 8 && mMapIf.isScreenCenterInChinaMainland());
    }

    /**
     * The logo layer is built lazily on first show and afterwards only hidden or shown. The
     * listener hears every call, even when visibility did not change.
     */
    private void setAMapLogoVisibility(boolean visible) {
        if (visible) {
            if (mAMapLogoImg == null) {
                mAMapLogoImg = new ImageView(getContext());
                mAMapLogoImg.setImageResource(R.drawable.amap_logo);
                RelativeLayout parentLayout = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                params.leftMargin = UIUtil.dip2px(getContext(), 8);
                params.bottomMargin = UIUtil.dip2px(getContext(), mAMapLogoBottomMargin);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                parentLayout.addView(mAMapLogoImg, params);
                addView(parentLayout, -1, -1);
            }
            mAMapLogoImg.setVisibility(VISIBLE);
        } else if (mAMapLogoImg != null) {
            mAMapLogoImg.setVisibility(GONE);
        }
        if (onAmapLogoVisibleChangedListener != null) {
            onAmapLogoVisibleChangedListener.onChanged(visible);
        }
    }

    public static class Settings {
        final boolean isTestEnv;

        public Settings(boolean isTestEnv) {
            this.isTestEnv = isTestEnv;
        }
    }

    /**
     * Map view that tells the registered touch listeners about each down and up event after the
     * map has handled the event.
     */
    public static class CustomMapView extends MapView {
        List<MapTouchListener> mapDownUpListeners = new ArrayList<>();

        public CustomMapView(@NonNull Context context) {
            super(context);
        }


        public CustomMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public CustomMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public CustomMapView(@NonNull Context context, MapboxMapOptions options) {
            super(context, options);
        }

        /**
         * The map gestures still run through super, but every event is reported as handled,
         * whatever super returned.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                for (MapTouchListener listener : mapDownUpListeners) {
                    listener.onTouchDown();
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                for (MapTouchListener listener : mapDownUpListeners) {
                    listener.onTouchUp();
                }
            }
            return true;
        }
    }

    public interface OnAmapLogoVisibleChangedListener {
        void onChanged(boolean visible);
    }

    public interface MapReadyListener {
        void onMapReady(MapboxMap map);
    }

    public interface MapTouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    public interface MapRegionChangedListener {
        void onChangeStarted(boolean byUser);

        void onMapMoved();

        void onCameraIdle();

        void onZoomChanged(double prev, double now);
    }

    public interface MapLoadingListener {
        void onStartLoading();

        void onFinishLoading(boolean success);
    }

    /**
     * Debug and tile-mode flags kept in the shared preferences; nothing in this class applies the
     * tile mode, it is only cycled and shown as a label.
     */
    public static class MapConfig {

        private static final int TILE_MODE_AUTO = 0; // 根据联网状态普通
        private static final int TILE_MODE_FORCE_LOCAL = 1; // 强制用local tile
        private static final int TILE_MODE_FORCE_ONLINE = 2; // 强制用online tile
        private static final String KEY_MAP_DEBUG = "MapConfig_KEY_MAP_DEBUG";
        private static final String KEY_TILE_MODE = "MapConfig_KEY_TILE_MODE";

        /**
         * Cycles 0 to 1 to 2 and back to 0; for example, mode 2 plus 1 is 3, and 3 % 3 gives 0.
         */
        public static void changeTileMode() {
            SharedPreferences sp = DralabexMapBox.getDefaultSharedPreferences();
            int mode = getTileMode();
            mode += 1;
            mode = mode % 3;
            sp.edit().putInt(KEY_TILE_MODE, mode).apply();
        }

        public static int getTileMode() {
            SharedPreferences sp = DralabexMapBox.getDefaultSharedPreferences();
            return sp.getInt(KEY_TILE_MODE, TILE_MODE_AUTO);
        }

        /**
         * Any stored value outside the three modes returns an empty label.
         */
        public static String getTileModeString() {
            String tileModeString = "";
            switch (getTileMode()) {
                case TILE_MODE_AUTO:
                    tileModeString = "在线+离线";
                    break;
                case TILE_MODE_FORCE_ONLINE:
                    tileModeString = "强制在线";
                    break;
                case TILE_MODE_FORCE_LOCAL:
                    tileModeString = "强制离线";
                    break;
            }
            return tileModeString;
        }

        public static boolean isDebugMode() {
            return DralabexMapBox.getDefaultSharedPreferences().getBoolean(KEY_MAP_DEBUG, false);
        }

        public static void setDebugMode(boolean debug) {
            DralabexMapBox.getDefaultSharedPreferences().edit().putBoolean(KEY_MAP_DEBUG, debug).apply();
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LOC_MODE_DEFAULT, LOC_MODE_NAVIGATION_VEHICLE, LOC_MODE_NAVIGATION_PEDESTRIAN})
    public @interface LocationTrackMode {

    }

    /**
     * Loads every file in the asset folder into the style as an image named after the file without
     * its extension; for example, bus.webp is added as bus, so each file name must contain a dot.
     */
    private void loadExtraIconsAsync() {
        try {
            Context context = mMapView.getContext();
            // Each Glide load finishes later, one per file, so images appear in the style one at a
            // time.
            for (String file : Objects.requireNonNull(context.getAssets().list("ttplay-icon-webp"))) {
                Glide.with(context)
                        .asBitmap()
                        .load(Uri.parse("file:///android_asset/ttplay-icon-webp/" + file))
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // By the time the bitmap arrives the view may be detached or the
                                // style not ready, and then that image is skipped.
                                if (isAttachedToWindow() && mMapCtrl != null && mMapCtrl.getStyle() != null) {
                                    mMapCtrl.getStyle().addImage(file.substring(0, file.lastIndexOf('.')), resource);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "loadExtraIconsAsync ex:", e);
        }
    }

    /**
     * Acts as both the handler and its own runnable, so postSave can cancel and re-post the same
     * save.
     */
    class LocationSaver extends Handler implements Runnable {
        Location location;

        @Override
        public void run() {
            if (mMapCtrl == null) {
                return;
            }
            // In follow mode the saved camera is a fixed view of the user: tilt and bearing 0 and
            // zoom 16 at the last location. It is written only when that location differs from the
            // one saved last.
            if (mFollowUserLocationWhenReady) {
                Location location = getLastLocation();
                if (location == null) {
                    return;
                }
                if (this.location == null || !this.location.equals(location)) {
                    this.location = location;
                    DralabexMapBox.getDefaultSharedPreferences().edit()
                            .putFloat(TTMAP_MY_POS_TILT, 0)
                            .putFloat(TTMAP_MY_POS_BEARING, 0)
                            .putString(TTMAP_MY_POS_ZOOM, "16.0")
                            .putString(TTMAP_MY_POS_LAT, location.getLatitude() + "")
                            .putString(TTMAP_MY_POS_LNG, location.getLongitude() + "")
                            .apply();
                }
            } else {
                CameraPosition cameraPosition = mMapCtrl.getCameraPosition();
                DralabexMapBox.getDefaultSharedPreferences().edit()
                        .putFloat(TTMAP_MY_POS_TILT, (float) cameraPosition.tilt)
                        .putFloat(TTMAP_MY_POS_BEARING, (float) cameraPosition.bearing)
                        .putString(TTMAP_MY_POS_ZOOM, cameraPosition.zoom + "")
                        .putString(TTMAP_MY_POS_LAT, cameraPosition.target.getLatitude() + "")
                        .putString(TTMAP_MY_POS_LNG, cameraPosition.target.getLongitude() + "")
                        .apply();
            }
        }

        /**
         * Clears any pending save before posting a new one 2000 ms later, so only the last request
         * in a burst is written.
         */
        void postSave() {
            removeCallbacksAndMessages(null);
            postDelayed(this, 2000);
        }
    }
}
