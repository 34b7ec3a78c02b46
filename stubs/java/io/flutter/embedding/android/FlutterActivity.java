/* Stand-in for Flutter's FlutterActivity: a full-screen FlutterView (inside a FrameLayout) on a cached,
   provided or own engine; it renders nothing. With its own engine it sets the initial route and runs the
   entrypoint, as the real one does. */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import io.flutter.view.FlutterMain;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private FlutterView flutterView;
    private boolean ownsEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cachedEngineId = getCachedEngineId();
        if (cachedEngineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
            if (flutterEngine == null) {
                throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '" + cachedEngineId + "'");
            }
        } else {
            flutterEngine = provideFlutterEngine(this);
            if (flutterEngine == null) {
                flutterEngine = new FlutterEngine(this);
                ownsEngine = true;
            }
        }
        flutterEngine.getActivityControlSurface().attachToActivity(this, null);
        boolean transparent = "transparent".equals(getIntent().getStringExtra("background_mode"));
        flutterView = new FlutterView(this,
                transparent ? FlutterView.RenderMode.texture : FlutterView.RenderMode.surface,
                transparent ? FlutterView.TransparencyMode.transparent : FlutterView.TransparencyMode.opaque);
        flutterView.addOnFirstFrameRenderedListener(new FlutterUiDisplayListener() {
            @Override
            public void onFlutterUiDisplayed() {
                FlutterActivity.this.onFlutterUiDisplayed();
            }

            @Override
            public void onFlutterUiNoLongerDisplayed() {
                FlutterActivity.this.onFlutterUiNoLongerDisplayed();
            }
        });
        FrameLayout container = new FrameLayout(this);
        container.addView(flutterView);
        flutterView.attachToFlutterEngine(flutterEngine);
        setContentView(container);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getCachedEngineId() == null && !flutterEngine.getDartExecutor().isExecutingDart()) {
            String route = getInitialRoute();
            if (route != null) {
                flutterEngine.getNavigationChannel().setInitialRoute(route);
            }
            flutterEngine.getDartExecutor().executeDartEntrypoint(
                    new DartExecutor.DartEntrypoint(FlutterMain.findAppBundlePath(), getDartEntrypointFunctionName()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        flutterEngine.getLifecycleChannel().appIsResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        flutterEngine.getLifecycleChannel().appIsInactive();
    }

    @Override
    protected void onStop() {
        super.onStop();
        flutterEngine.getLifecycleChannel().appIsPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flutterView.detachFromFlutterEngine();
        flutterEngine.getActivityControlSurface().detachFromActivity();
        if (ownsEngine) {
            flutterEngine.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        flutterEngine.getNavigationChannel().popRoute();
    }

    public void onFlutterUiDisplayed() {
    }

    public void onFlutterUiNoLongerDisplayed() {
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public String getCachedEngineId() {
        return getIntent().getStringExtra("cached_engine_id");
    }

    public String getInitialRoute() {
        String route = getIntent().getStringExtra("route");
        return route != null ? route : "/";
    }

    public String getDartEntrypointFunctionName() {
        return "main";
    }

    protected FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
