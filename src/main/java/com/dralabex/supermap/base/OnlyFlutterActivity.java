/*
 * Full-screen Flutter activity that runs on a single engine kept in FlutterEngineCache under
 * "only_flutter_activity". preInitFlutterEngine creates and starts that engine once. onCreate
 * calls it before FlutterActivity's own setup, so provideFlutterEngine and getCachedEngineId find
 * the engine. The FlutterView is attached to the engine on resume and detached on pause, and the
 * first time Flutter UI is shown a static Callback receives the intent's data URI.
 */
package com.dralabex.supermap.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.supermap.framework.FlutterViewController;

import io.flutter.Log;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.view.FlutterMain;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlyFlutterActivity extends FlutterActivity {

    public static abstract class Callback {
        public abstract void onOpenUrl(String article_mention, String data);
    }

    /**
     * Static, so a single callback is shared by every instance and stays until it is replaced.
     */
    private static OnlyFlutterActivity.Callback callback;

    public static void setCallback(OnlyFlutterActivity.Callback callback) {
        OnlyFlutterActivity.callback = callback;
    }

    public static FlutterEngine preInitFlutterEngine(Context context, String flutterMain) {
        // The engine is built only when none is cached; later calls just return the cached one.
        if (!FlutterEngineCache.getInstance().contains("only_flutter_activity")) {
            FlutterEngine flutterEngine = new FlutterEngine(context);
            FlutterViewController.registerPlugins(flutterEngine);

            int widgetWidth = context.getResources().getDisplayMetrics().widthPixels;
            int widgetHeight = context.getResources().getDisplayMetrics().heightPixels;
            try {
                // Framework data is built from the full screen size, the status bar height and
                // "page". JSONObject.put returns the same object, so success is frameworkData with
                // mainRunFunction added.
                JSONObject frameworkData = FlutterViewController.buildJsonObject(context, widgetWidth, widgetHeight, StatusBarUtil.getStatusBarHeight(context), "page", null);
                JSONObject success = frameworkData.put("mainRunFunction", flutterMain);
                // The initial route has to be set before executeDartEntrypoint starts Dart.
                flutterEngine.getNavigationChannel().setInitialRoute(success.toString());
            } catch (Exception e) {
                // If building the JSON fails, the error is printed and the engine is still cached
                // and started without a route.
                e.printStackTrace();
            }

            FlutterEngineCache.getInstance().put("only_flutter_activity", flutterEngine);
            flutterEngine.getDartExecutor().executeDartEntrypoint(
                    new DartExecutor.DartEntrypoint(
                            FlutterMain.findAppBundlePath(), "articleMentionMain"));
        }
        return FlutterEngineCache.getInstance().get("only_flutter_activity");
    }

    private FlutterView flutterView;
    private boolean isFirst = true;
    /**
     * Replaced by the intent's mainRunFunction extra when present; getInitialRoute sends it.
     */
    private String dartMainFunctionName = "main";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Set before super.onCreate, which reads this extra from the intent to choose a
        // transparent background.
        intent.putExtra("background_mode", "transparent");
        if (intent.hasExtra("mainRunFunction")) {
            dartMainFunctionName = intent.getStringExtra("mainRunFunction");
        }
        // A deep link can open this screen before any launcher warmed the cached engine.
        preInitFlutterEngine(getApplicationContext(), "articleMentionMain");
        super.onCreate(savedInstanceState);
    }


    @Override
    public String getInitialRoute() {
        // For example, the default name gives {"mainRunFunction":"main"}.
        JSONObject object = new JSONObject();
        try {
            object.put("mainRunFunction", dartMainFunctionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    @Override
    public void setContentView(View layoutResID) {
        super.setContentView(layoutResID);
        // Assumes the first child of the supplied view is the FlutterView; the cast fails
        // otherwise.
        flutterView = (FlutterView) ((ViewGroup) layoutResID).getChildAt(0);
    }

    @Override
    protected void onResume() {
        // Attaching before super.onResume and detaching before super.onPause keeps the view
        // connected only while the activity is in the foreground.
        flutterView.attachToFlutterEngine(getFlutterEngine());
        super.onResume();
    }

    @Override
    protected void onPause() {
        flutterView.detachFromFlutterEngine();
        // 页面切换的时候，关掉过渡动画。
        overridePendingTransition(0, 0);
        super.onPause();
    }


    @Override
    public void finish() {
        super.finish();
        // 页面切换的时候，关掉过渡动画。
        overridePendingTransition(0, 0);
    }


    @Override
    public void onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed();

        // isFirst flips to false, so the callback fires at most once per instance, with an empty
        // first argument and the intent's data URI as a string.
        if (isFirst && callback != null) {
            isFirst = !isFirst;
            callback.onOpenUrl("", getIntent().getData().toString());
        } else {
            Log.e("OnlyFlutterActivity", "should call OnlyFlutterActivity.setCallback()");
        }
    }

    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        // Both this and getCachedEngineId use the id preInitFlutterEngine caches under, so the
        // activity reuses that warmed engine instead of creating one.
        return FlutterEngineCache.getInstance().get("only_flutter_activity");
    }

    @Override
    public String getCachedEngineId() {
        return "only_flutter_activity";
    }

}
