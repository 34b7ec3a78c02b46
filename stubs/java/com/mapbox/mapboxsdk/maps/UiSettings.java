/* Stand-in for the Mapbox Maps SDK's UiSettings: gesture switches and the compass view's place and image. */
package com.mapbox.mapboxsdk.maps;

import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class UiSettings {
    private final ImageView compassView;
    private boolean tiltGesturesEnabled;
    private boolean rotateGesturesEnabled;

    UiSettings(ImageView compassView, MapboxMapOptions options) {
        this.compassView = compassView;
        tiltGesturesEnabled = options.getTiltGesturesEnabled();
        rotateGesturesEnabled = options.getRotateGesturesEnabled();
    }

    public void setCompassGravity(int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) compassView.getLayoutParams();
        lp.gravity = gravity;
        compassView.setLayoutParams(lp);
    }

    public void setCompassMargins(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) compassView.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        compassView.setLayoutParams(lp);
    }

    public void setCompassImage(Drawable compass) {
        compassView.setImageDrawable(compass);
    }

    /**
     * Both gesture flags are only stored and nothing here reads them, whereas the SDK turns the
     * tilt or rotate gesture off.
     */
    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
