/*
 * Hosts a Flutter engine inside an Android view that follows a FragmentActivity's lifecycle:
 * create registers the view as an observer, ON_START attaches the engine and starts Dart at most
 * once, ON_STOP detaches it, and ON_DESTROY tears down surface, text input, channel and plugin
 * state. Calls from Dart arrive on one MethodChannel and are looked up by method name in a handler
 * map. Each registration method stores a wrapper that runs the handler on the UI thread, on an IO
 * thread, or directly on the channel's thread. Touch and back events are claimed only when the
 * EventInterceptListener agrees.
 */
package com.dralabex.supermap.framework;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dralabex.module.common.reflect.Reflect;
import com.dralabex.module.common.reflect.ReflectException;
import com.dralabex.module.common.thread.IOThread;
import com.dralabex.module.common.thread.UiThread;

import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.embedding.android.FlutterTextureView;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.embedding.engine.systemchannels.TextInputChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.editing.TextInputPlugin;
import io.flutter.plugin.platform.PlatformPlugin;
import io.flutter.view.FlutterMain;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Desp:FlutterView
 */

public class SuperFlutterView extends FlutterView implements MethodChannel.MethodCallHandler, LifecycleObserver {
    static final String TAG = SuperFlutterView.class.getSimpleName();
    public MethodChannel channel;
    private EventInterceptListener eventInterceptListener;
    /**
     * Keyed by MethodCall.method; registering the same name again replaces the earlier handler.
     */
    private final Map<String, ChannelCall> methodHandleMap = new HashMap<>();
    private FlutterEngine flutterEngine;
    private FragmentActivity activity;
    private InitCallback initCallback;
    /**
     * Set at the end of onDestory so a second ON_DESTROY returns at once and
     * checkInputConnectionProxy stops delegating.
     */
    private boolean isDestroyed = false;
    private PlatformPlugin platformPlugin;
    /**
     * Mirrors every listener added through this view so onDestory can unregister all of them.
     */
    private final Set<FlutterUiDisplayListener> mFlutterUiDisplayListeners = new HashSet<>();
    /**
     * While true, onMethodCall drops incoming calls without sending any reply.
     */
    private boolean stopMethodHandle = false;

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public void setInitCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    private String mainDartFunctionName;
    private String initRoute;

    /**
     * Defaults to surface rendering.
     */
    static SuperFlutterView create(FragmentActivity activity, String initRoute, String channelNam, FlutterEngine engine, String mainDartFunctionName) {
        return create(activity, FlutterView.RenderMode.surface, initRoute, channelNam, engine, mainDartFunctionName);
    }

    /**
     * Looks up FlutterView's renderSurface field through Reflect; a lookup failure or a
     * texture-backed view yields null.
     */
    @Nullable
    public FlutterSurfaceView getSurfaceView() {
        FlutterSurfaceView surfaceView = null;
        try {
            Object renderSurface = Reflect.on(this).get("renderSurface");
            if (renderSurface instanceof FlutterSurfaceView) {
                surfaceView = (FlutterSurfaceView) renderSurface;
            }
        } catch (ReflectException e) {
        }
        return surfaceView;
    }

    @Nullable
    public FlutterTextureView getTextureView() {
        FlutterTextureView textureView = null;
        try {
            Object renderSurface = Reflect.on(this).get("renderSurface");
            if (renderSurface instanceof FlutterTextureView) {
                textureView = (FlutterTextureView) renderSurface;
            }
        } catch (ReflectException e) {
        }
        return textureView;
    }

    /**
     * Unlike the getters above, a failed reflective lookup here propagates to the caller;
     * onDestory's try block absorbs it.
     */
    @Nullable
    public SurfaceHolder.Callback getSurfaceHolderCallback() {
        FlutterSurfaceView flutterSurfaceView = getSurfaceView();
        if (flutterSurfaceView != null) {
            return (SurfaceHolder.Callback) Reflect.on(flutterSurfaceView).get("surfaceCallback");
        }
        return null;
    }

    /**
     * Registering as a lifecycle observer here is what drives attach, detach and teardown; a view
     * built with the constructor alone gets none of it.
     */
    static SuperFlutterView create(FragmentActivity activity, RenderMode renderMode, String initRoute, String channelName, FlutterEngine engine, String mainDartFunctionName) {
        SuperFlutterView flutterView = new SuperFlutterView(activity, renderMode, channelName, initRoute, engine, mainDartFunctionName);
        activity.getLifecycle().addObserver(flutterView);
        return flutterView;
    }


    /**
     * Display density, e.g. 3.0 on a 3x screen, used to convert between Flutter logical pixels and
     * Android physical pixels.
     */
    public final float pixelRadio;


    /**
     * Always transparent; this view is the handler for the named channel, so its map decides every
     * reply.
     */
    public SuperFlutterView(FragmentActivity context, RenderMode renderMode, String channelName, final String initRoute, FlutterEngine engine, String mainDartFunctionName) {
        super(context, renderMode, TransparencyMode.transparent);

        this.mainDartFunctionName = mainDartFunctionName;
        this.initRoute = initRoute;
        pixelRadio = getResources().getDisplayMetrics().density;
        activity = context;
        flutterEngine = engine;
        channel = new MethodChannel(engine.getDartExecutor(), channelName);
        //handler this channel event
        channel.setMethodCallHandler(this);
        platformPlugin = new PlatformPlugin(context, engine.getPlatformChannel());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Deferred to a later message on the current thread's looper, and any exception is
        // swallowed, so a failed attach leaves the view blank.
        new Handler().post(() -> {
            try {
                //attachToFlutterView
                attachToFlutterEngine(flutterEngine);
                doInitialFlutterViewRun(initRoute);
            } catch (Exception exception) {
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestory() {
        if (isDestroyed) {
            return;
        }
        initCallback = null;
        //release view resource
        try {
            activity.getLifecycle().removeObserver(this);
            if (!mFlutterUiDisplayListeners.isEmpty()) {
                // Iterates over a copy because removeOnFirstFrameRenderedListener also removes
                // from the tracked set.
                for (FlutterUiDisplayListener flutterUiDisplayListener : new HashSet<>(mFlutterUiDisplayListeners)) {
                    removeOnFirstFrameRenderedListener(flutterUiDisplayListener);
                }
            }
            ViewParent parent = getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this);
            }
            FlutterSurfaceView flutterSurfaceView = getSurfaceView();
            if (flutterSurfaceView != null) {
                //分离流
                flutterSurfaceView.detachFromRenderer();
                //release surface task remove
                flutterSurfaceView.getHolder().getSurface().release();
                // The surface is detached and released before its holder callback is unregistered.
                SurfaceHolder.Callback surfaceHolderCallback = getSurfaceHolderCallback();
                if (surfaceHolderCallback != null) {
                    //释放SurfaceView的callback
                    flutterSurfaceView.getHolder().removeCallback(surfaceHolderCallback);
                }
            }
            channel.setMethodCallHandler(null);
            // Must run before flutterEngine is set to null, since it reads the engine's text input
            // channel.
            removeTextInputPlugin();
            methodHandleMap.clear();
            platformPlugin.destroy();
            platformPlugin = null;
            flutterEngine = null;
            channel = null;
            //must at the end of destory method
            detachAllViewsFromParent();
        } catch (Exception e) {
        }
        // Runs even if a teardown step threw, which skips the remaining steps but still marks the
        // view destroyed.
        activity = null;
        isDestroyed = true;
    }

    /**
     * Clears the handler on the engine's channel, then, through reflection, on the view's own
     * TextInputPlugin channel before setting that field to null; reflection failures are ignored.
     */
    private void removeTextInputPlugin() {
        flutterEngine.getTextInputChannel().setTextInputMethodHandler(null);
        try {
            TextInputPlugin textInputPlugin = (TextInputPlugin) Reflect.on(this).get("textInputPlugin");
            TextInputChannel textInputChannel = (TextInputChannel) Reflect.on(textInputPlugin).get("textInputChannel");
            textInputChannel.setTextInputMethodHandler(null);
            Reflect.on(this).set("textInputPlugin", null);
        } catch (ReflectException e) {
        }

    }

    /**
     * Tracks the listener before delegating so teardown can remove it.
     */
    @Override
    public void addOnFirstFrameRenderedListener(FlutterUiDisplayListener listener) {
        mFlutterUiDisplayListeners.add(listener);
        super.addOnFirstFrameRenderedListener(listener);
    }

    @Override
    public void removeOnFirstFrameRenderedListener(FlutterUiDisplayListener listener) {
        mFlutterUiDisplayListeners.remove(listener);
        super.removeOnFirstFrameRenderedListener(listener);
    }

    /**
     * Pairs with onStart: the engine is marked inactive and detached here, then reattached on the
     * next start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        flutterEngine.getLifecycleChannel().appIsInactive();
        detachFromFlutterEngine();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Null-checked because onDestory clears flutterEngine.
        if (flutterEngine != null) {
            LifecycleChannel lifecycleChannel = flutterEngine.getLifecycleChannel();
            if (lifecycleChannel != null) {
                lifecycleChannel.appIsPaused();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        try {
            flutterEngine.getLifecycleChannel().appIsResumed();
        } catch (Exception exception) {
        }
    }


    private void doInitialFlutterViewRun(String initRoute) {
        // When the engine already runs Dart, for example a shared or reused engine, no entrypoint
        // is executed again; only the pending callback fires.
        if (flutterEngine.getDartExecutor().isExecutingDart()) {
            if (initCallback != null) {
                initCallback.onInitFinished();
                initCallback = null;
            }
            return;
        }
        // The route is set before the entrypoint executes so Dart sees it at startup.
        flutterEngine.getNavigationChannel().setInitialRoute(initRoute);
        DartExecutor.DartEntrypoint dartEntrypoint = new DartExecutor.DartEntrypoint(FlutterMain.findAppBundlePath(), mainDartFunctionName);
        flutterEngine.getDartExecutor().executeDartEntrypoint(dartEntrypoint);
        // Nulling the callback makes it fire at most once per assignment.
        if (initCallback != null) {
            initCallback.onInitFinished();
            initCallback = null;
        }
    }


    public void setEventInterceptListener(EventInterceptListener eventInterceptListener) {
        this.eventInterceptListener = eventInterceptListener;
    }

    /**
     * Returns true and pops the Flutter route only when the listener claims the back press;
     * otherwise the host handles it.
     */
    public boolean onBackPressed() {
        if (eventInterceptListener != null && eventInterceptListener.onBackPressed()) {
            flutterEngine.getNavigationChannel().popRoute();
            return true;
        }
        return false;
    }

    /**
     * Posting to the UI thread means exceptions thrown by the handler occur later and are not
     * caught by onMethodCall.
     */
    public void setMethodHandle(String method, ChannelCall call) {
        methodHandleMap.put(method, (methodCall, result) -> {
            UiThread.run(() -> {
                call.onCall(methodCall, result);
            });
        });
    }


    /**
     * The handler runs on an IO thread, so it must not touch views.
     */
    public void setMethodHandleOnIOThread(String method, ChannelCall call) {
        methodHandleMap.put(method, (methodCall, result) -> {
            IOThread.post(() -> {
                call.onCall(methodCall, result);
            });
        });
    }

    //直接在统一的flutter消息通道上面处理
    public void setMethodhandleOnFlutterThread(String method, ChannelCall call) {
        methodHandleMap.put(method, call);
    }


    /**
     * Logical to physical: 10 logical pixels at density 3.0 gives 30.0.
     */
    public float fromLogicPixel(double pixel) {
        return (float) (pixel * pixelRadio);
    }

    public double toLogicPixel(float pixel) {
        return pixel / pixelRadio;
    }

    /**
     * Same conversion for callers without a view instance, reading density from the given context.
     */
    public static double toLogicPixel(Context context, float pixel) {
        float density = context.getResources().getDisplayMetrics().density;
        return pixel / density;
    }

    public void setStopMethodHandle(boolean stopMethodHandle) {
        this.stopMethodHandle = stopMethodHandle;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (stopMethodHandle) {
            return;
        }
        // Unregistered names are answered with notImplemented; the raw result is wrapped in
        // MethodCallResult before reaching the handler.
        ChannelCall channelCall = methodHandleMap.get(call.method);
        if (channelCall != null) {
            try {
                channelCall.onCall(call, new MethodCallResult(result));
            } catch (Exception exception) {
                // A synchronous handler failure is only logged; the call receives no reply.
                Log.e(TAG, "onMethodCall exception, method:" + call.method + " args:" + call.arguments, exception);
            }
        } else {
            result.notImplemented();
        }
    }


    public interface InitCallback {
        void onInitFinished();
    }

    public interface EventInterceptListener {
        boolean onTouchEvent(MotionEvent event);

        boolean onBackPressed();
    }

    /**
     * Remembers that the last ACTION_DOWN was accepted so the rest of that gesture bypasses the
     * listener.
     */
    boolean dispatchedDownEvent = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (eventInterceptListener == null) {
            return false;
        }
        // Example: after an accepted DOWN, each MOVE and UP goes straight to FlutterView.
        if (event.getAction() != MotionEvent.ACTION_DOWN && dispatchedDownEvent) {
            return super.onTouchEvent(event);
        }
        // Short-circuit: FlutterView sees the event only if the listener first accepts it.
        boolean isOwnEvent = eventInterceptListener.onTouchEvent(event) && super.onTouchEvent(event);
        if (isOwnEvent && event.getAction() == MotionEvent.ACTION_DOWN) {
            dispatchedDownEvent = true;
            return true;
        } else if (dispatchedDownEvent) {
            dispatchedDownEvent = false;
        }
        return false;
    }

    //避免销毁后的线程调用
    @Override
    public boolean checkInputConnectionProxy(View view) {
        // After teardown returns false without consulting FlutterView.
        return !isDestroyed && super.checkInputConnectionProxy(view);
    }
}
