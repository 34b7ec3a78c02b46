/* Stand-in for the Mapbox Maps SDK's MapboxMapOptions: the options a MapView is built with. */
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.camera.CameraPosition;

/**
 * Unlike the SDK, the texture-mode, logo, attribution, render-on-top and foreground-load-colour
 * settings are stored without a getter and change nothing; the SDK uses them to pick a
 * TextureView, show logo and attribution, and colour the map while loading.
 */
public class MapboxMapOptions {
    private CameraPosition cameraPosition;
    private double minZoom = 0;
    private double maxZoom = 25.5;
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean compassEnabled = true;
    private boolean debugActive;
    private boolean textureMode;
    private boolean logoEnabled = true;
    private boolean attributionEnabled = true;
    private boolean renderSurfaceOnTop;
    private int foregroundLoadColor;

    public MapboxMapOptions camera(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
        return this;
    }

    public MapboxMapOptions minZoomPreference(double minZoom) {
        this.minZoom = minZoom;
        return this;
    }

    public MapboxMapOptions maxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
        return this;
    }

    public MapboxMapOptions tiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
        return this;
    }

    public MapboxMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        return this;
    }

    public MapboxMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public MapboxMapOptions debugActive(boolean enabled) {
        debugActive = enabled;
        return this;
    }

    public MapboxMapOptions textureMode(boolean textureMode) {
        this.textureMode = textureMode;
        return this;
    }

    public MapboxMapOptions logoEnabled(boolean enabled) {
        logoEnabled = enabled;
        return this;
    }

    public MapboxMapOptions attributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
        return this;
    }

    public MapboxMapOptions renderSurfaceOnTop(boolean renderOnTop) {
        renderSurfaceOnTop = renderOnTop;
        return this;
    }

    public MapboxMapOptions foregroundLoadColor(int loadColor) {
        foregroundLoadColor = loadColor;
        return this;
    }

    public CameraPosition getCamera() {
        return cameraPosition;
    }

    public double getMinZoomPreference() {
        return minZoom;
    }

    public double getMaxZoomPreference() {
        return maxZoom;
    }

    public boolean getTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public boolean getRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public boolean getCompassEnabled() {
        return compassEnabled;
    }

    public boolean getDebugActive() {
        return debugActive;
    }
}
