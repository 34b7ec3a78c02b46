/* Stand-in for the Mapbox Maps SDK's LocationComponent: the user-location puck, without drawing. It keeps the
   activation, enabled state, render mode, style and the last location it was given. */
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.mapboxsdk.location.modes.RenderMode;

/**
 * Records state only: unlike the SDK, it draws nothing, requests no updates from the engine, and
 * leaves a null engine null even when the default-engine flag asks for the SDK's own.
 */
public final class LocationComponent {
    private boolean activated;
    private boolean enabled;
    private int renderMode = RenderMode.NORMAL;
    private int styleRes;
    private LocationEngine locationEngine;
    private Location lastLocation;

    public LocationComponent() {
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        activated = true;
        styleRes = options.styleRes;
        locationEngine = options.locationEngine;
    }

    public void setLocationEngine(LocationEngine engine) {
        checkActivated();
        locationEngine = engine;
    }

    public void setLocationComponentEnabled(boolean isEnabled) {
        checkActivated();
        enabled = isEnabled;
    }

    public boolean isLocationComponentEnabled() {
        checkActivated();
        return enabled;
    }

    public void setRenderMode(int renderMode) {
        checkActivated();
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        checkActivated();
        return renderMode;
    }

    public void applyStyle(Context context, int styleRes) {
        checkActivated();
        this.styleRes = styleRes;
    }

    /** The style resource applied last (test-facing). */
    public int getStyleRes() {
        return styleRes;
    }

    public void forceLocationUpdate(Location location) {
        checkActivated();
        lastLocation = location;
    }

    public Location getLastKnownLocation() {
        checkActivated();
        return lastLocation;
    }

    private void checkActivated() {
        if (!activated) {
            throw new IllegalStateException("The LocationComponent has to be activated with one of the LocationComponent#activateLocationComponent overloads before calling this method.");
        }
    }
}
