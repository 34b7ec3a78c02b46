/*
 * Checks the background_service_plugin channel with two engines, each carrying its own plugin
 * instance: a main engine whose plugin is given its Dart executor and whose Dart side answers, and
 * a page engine from which Dart makes calls. An onMessage call on the page is forwarded to the
 * main engine's Dart side, and that answer comes back to the page. Login queries go to a listener
 * set through a static method, and are not implemented while that listener is null.
 */
package com.elnomex.plugin;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The background_service_plugin channel as Dart calls it on a page engine and the main engine serves it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicePluginTest {

    private static final String CHANNEL = BackgroundServicePlugin.CHANNEL_NAME;

    @Before
    public void setUp() {
        // The listener is set through a static method, so one set by an earlier test could still
        // answer; clearing it keeps the later isLogin check at notImplemented.
        BackgroundServicePlugin.setBackgroundServiceEventListener(null);
    }

    @Test
    public void forwardsOnMessageAndAnswersThroughItsListener() {
        FlutterEngine main = new FlutterEngine(RuntimeEnvironment.getApplication());
        BackgroundServicePlugin background = new BackgroundServicePlugin();
        main.getPlugins().add(background);
        // Only the main engine's plugin gets an executor here; the page plugin below does not, and
        // the forwarded call is expected to show up on this executor.
        background.initBackgroundChannel(main.getDartExecutor());
        // The reply embeds the forwarded action, so for "favorites" it reads "done:favorites" and
        // proves the answer came from this handler.
        main.getDartExecutor().setDartMethodCallHandler(CHANNEL,
                (call, result) -> result.success("done:" + call.argument("action")));
        FlutterEngine page = new FlutterEngine(RuntimeEnvironment.getApplication());
        page.getPlugins().add(new BackgroundServicePlugin());
        DartExecutor dart = page.getDartExecutor();

        Map<String, Object> message = new HashMap<>();
        message.put("serviceId", "10000021");
        message.put("action", "favorites");
        message.put("data", "poi-7");
        DartExecutor.Reply forwarded = dart.callFromDart(CHANNEL, "onMessage", message);
        // The forwarded call and its answer are checked only after the main looper has run its
        // queued work.
        ShadowLooper.idleMainLooper();
        assertEquals("done:favorites", forwarded.value);
        // This engine is new, so the forwarded onMessage is the first call sent to Dart on this
        // channel.
        MethodCall sent = main.getDartExecutor().sentToDart(CHANNEL).get(0);
        assertEquals("onMessage", sent.method);
        assertEquals("10000021", sent.argument("serviceId"));
        assertEquals("poi-7", sent.argument("data"));

        assertEquals("notImplemented", dart.callFromDart(CHANNEL, "isLogin", null).kind);

        // A one-element array lets the anonymous listener set a flag, because a local captured by
        // an inner class must be effectively final.
        boolean[] loginAsked = new boolean[1];
        BackgroundServicePlugin.setBackgroundServiceEventListener(new BackgroundServiceEventListener() {
            @Override public void isLogin(MethodChannel.Result result) { result.success(true); }
            @Override public void queryLoginCookies(MethodChannel.Result result) { result.success("sid=abc"); }
            @Override public void queryLoginUserId(MethodChannel.Result result) { result.success("u9"); }
            @Override public void getUserAgent(MethodChannel.Result result) { result.success("SuperMap/1"); }
            @Override public void getMUID(MethodChannel.Result result) { result.success("muid-1"); }
            @Override public void login() { loginAsked[0] = true; }
        });
        assertEquals(true, dart.callFromDart(CHANNEL, "isLogin", null).value);
        assertEquals("sid=abc", dart.callFromDart(CHANNEL, "queryLoginCookies", null).value);
        assertEquals("u9", dart.callFromDart(CHANNEL, "queryLoginUserId", null).value);
        assertEquals("SuperMap/1", dart.callFromDart(CHANNEL, "getUserAgent", null).value);
        assertEquals("muid-1", dart.callFromDart(CHANNEL, "getMUID", null).value);
        // The login call is answered with an empty string while the listener's login() takes no
        // result, so the flag is what proves the listener was reached.
        assertEquals("", dart.callFromDart(CHANNEL, "login", null).value);
        assertTrue(loginAsked[0]);
        // Even with a listener set, a method it has no hook for stays not implemented.
        assertEquals("notImplemented", dart.callFromDart(CHANNEL, "logout", null).kind);
    }
}
