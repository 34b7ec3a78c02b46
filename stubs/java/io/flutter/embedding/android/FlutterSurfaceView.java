/* Stand-in for Flutter's FlutterSurfaceView: a SurfaceView that nothing renders into. */
package io.flutter.embedding.android;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class FlutterSurfaceView extends SurfaceView {
    private boolean attachedToRenderer;
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    public FlutterSurfaceView(Context context, boolean renderTransparently) {
        super(context);
        getHolder().addCallback(surfaceCallback);
    }

    void attachToRenderer() {
        attachedToRenderer = true;
    }

    public void detachFromRenderer() {
        attachedToRenderer = false;
    }
}
