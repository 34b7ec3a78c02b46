/* Stand-in for Flutter's FlutterView: an empty FrameLayout holding a render surface that shows nothing. Once it
   is attached to an engine that runs Dart, it reports its first frame (posted on the main looper) to the
   FlutterUiDisplayListeners. */
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import io.flutter.plugin.editing.TextInputPlugin;

import java.util.LinkedHashSet;
import java.util.Set;

public class FlutterView extends FrameLayout {
    public enum RenderMode { surface, texture, image }

    public enum TransparencyMode { opaque, transparent }

    private final View renderSurface;
    private TextInputPlugin textInputPlugin;
    private FlutterEngine flutterEngine;
    private boolean displayed;
    private final Set<FlutterUiDisplayListener> flutterUiDisplayListeners = new LinkedHashSet<>();

    public FlutterView(Context context) {
        this(context, RenderMode.surface, TransparencyMode.opaque);
    }

    public FlutterView(Context context, RenderMode renderMode, TransparencyMode transparencyMode) {
        super(context);
        if (renderMode == RenderMode.surface) {
            renderSurface = new FlutterSurfaceView(context, transparencyMode == TransparencyMode.transparent);
        } else {
            renderSurface = new FlutterTextureView(context);
        }
        addView(renderSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void attachToFlutterEngine(FlutterEngine engine) {
        if (engine == flutterEngine) {
            return;
        }
        if (flutterEngine != null) {
            detachFromFlutterEngine();
        }
        flutterEngine = engine;
        if (renderSurface instanceof FlutterSurfaceView) {
            ((FlutterSurfaceView) renderSurface).attachToRenderer();
        }
        textInputPlugin = new TextInputPlugin(this, engine.getTextInputChannel());
        engine.getDartExecutor().whenExecutingDart(() -> new Handler(Looper.getMainLooper()).post(() -> {
            if (flutterEngine == engine && !displayed) {
                displayed = true;
                for (FlutterUiDisplayListener l : flutterUiDisplayListeners.toArray(new FlutterUiDisplayListener[0])) {
                    l.onFlutterUiDisplayed();
                }
            }
        }));
    }

    public void detachFromFlutterEngine() {
        if (flutterEngine == null) {
            return;
        }
        flutterEngine = null;
        if (renderSurface instanceof FlutterSurfaceView) {
            ((FlutterSurfaceView) renderSurface).detachFromRenderer();
        }
        if (displayed) {
            displayed = false;
            for (FlutterUiDisplayListener l : flutterUiDisplayListeners.toArray(new FlutterUiDisplayListener[0])) {
                l.onFlutterUiNoLongerDisplayed();
            }
        }
    }

    public boolean isAttachedToFlutterEngine() {
        return flutterEngine != null;
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return flutterEngine;
    }

    public void addOnFirstFrameRenderedListener(FlutterUiDisplayListener listener) {
        flutterUiDisplayListeners.add(listener);
    }

    public void removeOnFirstFrameRenderedListener(FlutterUiDisplayListener listener) {
        flutterUiDisplayListeners.remove(listener);
    }
}
