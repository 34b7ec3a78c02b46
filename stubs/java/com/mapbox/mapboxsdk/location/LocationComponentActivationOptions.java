/* Stand-in for the Mapbox Maps SDK's LocationComponentActivationOptions. */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.mapboxsdk.maps.Style;

/**
 * Unlike the SDK's builder, this one offers no LocationComponentOptions or LocationEngineRequest
 * setters, so activation here cannot carry puck styling options or an engine request.
 */
public class LocationComponentActivationOptions {
    final Context context;
    final Style style;
    final LocationEngine locationEngine;
    final boolean useDefaultLocationEngine;
    final int styleRes;

    private LocationComponentActivationOptions(Builder b) {
        context = b.context;
        style = b.style;
        locationEngine = b.locationEngine;
        useDefaultLocationEngine = b.useDefaultLocationEngine;
        styleRes = b.styleRes;
    }

    public static class Builder {
        private final Context context;
        private final Style style;
        private LocationEngine locationEngine;
        private boolean useDefaultLocationEngine = true;
        private int styleRes;

        public Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        public Builder locationEngine(LocationEngine locationEngine) {
            this.locationEngine = locationEngine;
            return this;
        }

        public Builder useDefaultLocationEngine(boolean useDefaultLocationEngine) {
            this.useDefaultLocationEngine = useDefaultLocationEngine;
            return this;
        }

        public Builder styleRes(int styleRes) {
            this.styleRes = styleRes;
            return this;
        }

        /** As the SDK: the style must be fully loaded. */
        public LocationComponentActivationOptions build() {
            if (style == null || !style.isFullyLoaded()) {
                throw new IllegalArgumentException("Style in LocationComponentActivationOptions isn't fully loaded.");
            }
            return new LocationComponentActivationOptions(this);
        }
    }
}
