/*
 * Relays Flutter method calls between engines that share one channel name. Each attached instance
 * listens on its own engine's channel, and one instance, after initBackgroundChannel, also holds
 * the static background channel. Calls named onMessage are repacked and forwarded to the
 * background engine with the caller's result, so its reply returns to the caller. All other calls
 * go to the static listener, or are answered notImplemented.
 */
package com.elnomex.plugin;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class BackgroundServicePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL_NAME = "background_service_plugin";
    /**
     * Static so every instance and static helper reaches the one background engine; only
     * initBackgroundChannel sets it, and only its owner's detach clears it.
     */
    private static MethodChannel backgroundChannel;
    /**
     * Records which instance last called initBackgroundChannel, so a detaching instance that does
     * not own the current channel leaves it alone.
     */
    private static BackgroundServicePlugin backgroundOwner;
    private MethodChannel onMethodCallChannel;
    /**
     * Shared by all instances; while null, every call other than onMessage is answered
     * notImplemented.
     */
    private static BackgroundServiceEventListener backgroundServiceEventListener;
    private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
    private boolean isBackground = false;

    /**
     * Needs initBackgroundChannel to have run first; the given result receives the background
     * side's reply, so a call from the UI engine gets the background engine's answer.
     */
    public static void sendIntent(BackgroundServiceIntent intent, MethodChannel.Result result) {
        Map<String, Object> map = new HashMap<>();
        map.put("serviceId", intent.serviceId);
        map.put("action", intent.action);
        map.put("data", intent.data);
        backgroundChannel.invokeMethod("onMessage", map, result);
    }

    /**
     * Entry point for the older registrar API, which supplies a bare messenger instead of a
     * binding.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final BackgroundServicePlugin instance = new BackgroundServicePlugin();
        instance.initChannels(registrar.messenger());
    }

    /**
     * Passes data unchanged as the argument of setInitialConfig on the background channel.
     */
    public static void setInitialConfig(Object data, MethodChannel.Result result) {
        backgroundChannel.invokeMethod("setInitialConfig", data, result);
    }

    public static void setBackgroundServiceEventListener(BackgroundServiceEventListener listener) {
        backgroundServiceEventListener = listener;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        initChannels(binding);
    }

    private void initChannels(BinaryMessenger messenger) {
        onMethodCallChannel = new MethodChannel(messenger, CHANNEL_NAME);
        onMethodCallChannel.setMethodCallHandler(this);
    }

    /**
     * Replaces any earlier background channel and owner, so the last caller wins.
     */
    public void initBackgroundChannel(DartExecutor executor) {
        backgroundChannel = new MethodChannel(executor, CHANNEL_NAME);
        backgroundChannel.setMethodCallHandler(this);
        isBackground = true;
        backgroundOwner = this;
    }

    private void initChannels(FlutterPlugin.FlutterPluginBinding binding) {
        onMethodCallChannel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), CHANNEL_NAME);
        onMethodCallChannel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // onMessage is relayed even when it arrives on the background channel itself, in which
        // case it goes back to the background engine.
        if (call.method.equals("onMessage")) {
            String serviceId = call.argument("serviceId");
            String action = call.argument("action");
            Object data = call.argument("data");
            // Any missing argument becomes a null field.
            BackgroundServiceIntent intent = new BackgroundServiceIntent(serviceId, action, data);
            sendIntent(intent, result);
        } else {
            handleBackgroundServiceEvent(call, result);
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only the instance that created the current backgroundChannel clears it.
        if (isBackground && backgroundOwner == this){
            backgroundChannel.setMethodCallHandler(null);
            backgroundChannel = null;
        }
        // The per-engine channel is released on every detach, whether or not this instance owns
        // the background channel.
        onMethodCallChannel.setMethodCallHandler(null);
        onMethodCallChannel = null;
    }

    private void handleBackgroundServiceEvent(MethodCall call, MethodChannel.Result result) {
        if (backgroundServiceEventListener != null) {
            switch (call.method) {
                case "isLogin" :
                    backgroundServiceEventListener.isLogin(result);
                    break;
                case "queryLoginCookies":
                    backgroundServiceEventListener.queryLoginCookies(result);
                    break;
                case "queryLoginUserId":
                    backgroundServiceEventListener.queryLoginUserId(result);
                    break;
                case "getUserAgent":
                    backgroundServiceEventListener.getUserAgent(result);
                    break;
                case "getMUID":
                    backgroundServiceEventListener.getMUID(result);
                    break;
                case "login" :
                    // login takes no result, so the call is acknowledged here at once with an
                    // empty string.
                    backgroundServiceEventListener.login();
                    result.success("");
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        } else {
            result.notImplemented();
        }
    }
}
