/* Stand-in for the Mapbox Maps SDK's MapView: a FrameLayout that draws nothing, holding the compass view (id
   "compassView" of the app's resources, as the SDK's own) and one MapboxMap, handed out by getMapAsync on the
   main looper. A tap (down and up within the touch slop) reaches the map's click listeners. */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Renders nothing, unlike the SDK's MapView: there is no map surface, and the lifecycle calls
 * other than onDestroy are empty, where the SDK starts, pauses and stops its renderer through
 * them.
 */
public class MapView extends FrameLayout {
    final ImageView compassView;
    private final MapboxMap mapboxMap;
    private boolean destroyed;
    private float downX;
    private float downY;
    private long downTime;
    private final List<OnWillStartLoadingMapListener> willStartLoading = new CopyOnWriteArrayList<>();
    private final List<OnDidFinishLoadingMapListener> didFinishLoading = new CopyOnWriteArrayList<>();
    private final List<OnDidFailLoadingMapListener> didFailLoading = new CopyOnWriteArrayList<>();
    private final List<OnDidFinishRenderingFrameListener> didFinishRenderingFrame = new CopyOnWriteArrayList<>();

    public MapView(Context context) {
        this(context, new MapboxMapOptions());
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        compassView = newCompass(context);
        mapboxMap = new MapboxMap(this, new MapboxMapOptions());
    }

    public MapView(Context context, MapboxMapOptions options) {
        super(context);
        compassView = newCompass(context);
        compassView.setVisibility(options.getCompassEnabled() ? VISIBLE : GONE);
        mapboxMap = new MapboxMap(this, options);
    }

    private ImageView newCompass(Context context) {
        ImageView compass = new ImageView(context);
        compass.setId(context.getResources().getIdentifier("compassView", "id", context.getPackageName()));
        addView(compass, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return compass;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a tap or a long tap is recognised, judged at release within the touch slop; the
        // SDK's gestures also pan, zoom, rotate and tilt the camera, and it reports a long press
        // while the finger is still down.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    PointF point = new PointF(event.getX(), event.getY());
                    if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                        mapboxMap.onLongTap(point);
                    } else {
                        mapboxMap.onTap(point);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    public void addOnWillStartLoadingMapListener(OnWillStartLoadingMapListener listener) {
        willStartLoading.add(listener);
    }

    public void addOnDidFinishLoadingMapListener(OnDidFinishLoadingMapListener listener) {
        didFinishLoading.add(listener);
    }

    public void addOnDidFailLoadingMapListener(OnDidFailLoadingMapListener listener) {
        didFailLoading.add(listener);
    }

    public void addOnDidFinishRenderingFrameListener(OnDidFinishRenderingFrameListener listener) {
        didFinishRenderingFrame.add(listener);
    }

    void notifyWillStartLoadingMap() {
        for (OnWillStartLoadingMapListener l : willStartLoading) {
            l.onWillStartLoadingMap();
        }
    }

    void notifyDidFinishLoadingMap() {
        for (OnDidFinishLoadingMapListener l : didFinishLoading) {
            l.onDidFinishLoadingMap();
        }
    }

    void notifyDidFailLoadingMap(String message) {
        for (OnDidFailLoadingMapListener l : didFailLoading) {
            l.onDidFailLoadingMap(message);
        }
    }

    void notifyDidFinishRenderingFrame(boolean fully) {
        for (OnDidFinishRenderingFrameListener l : didFinishRenderingFrame) {
            l.onDidFinishRenderingFrame(fully);
        }
    }

    public interface OnWillStartLoadingMapListener {
        void onWillStartLoadingMap();
    }

    public interface OnDidFinishLoadingMapListener {
        void onDidFinishLoadingMap();
    }

    public interface OnDidFailLoadingMapListener {
        void onDidFailLoadingMap(String errorMessage);
    }

    public interface OnDidFinishRenderingFrameListener {
        void onDidFinishRenderingFrame(boolean fully);
    }
}
