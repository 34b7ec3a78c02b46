/*
 * Checks the React Native chat bridge module in Robolectric: its methods that answer through a
 * callback and its methods that turn a JS call into an EventBus event. setUp registers the network
 * monitor and builds the module from its package, with a context that carries a live activity. It
 * then subscribes this test to the default EventBus, and tearDown unsubscribes and destroys the
 * module. Every posted event lands in one list, and first picks the earliest one of a given type.
 */
package com.dralabex.map.webview.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dralabex.map.webview.event.GetIMHistoryEvent;
import com.dralabex.map.webview.event.GetLastChatMsgEvent;
import com.dralabex.map.webview.event.OpenChatWebVIewEvent;
import com.dralabex.map.webview.event.OpenChattingImageEvent;
import com.dralabex.map.webview.event.OpenChattingWebViewEvent;
import com.dralabex.map.webview.event.PosIMHistoryEvent;
import com.dralabex.map.webview.event.ShowChannelListEvent;
import com.dralabex.map.webview.event.UpdateChatMsgTimeEvent;
import com.dralabex.module.common.LibCommonTestCtx;
import com.dralabex.module.common.network.NetworkMonitor;
import com.dralabex.module.common.security.Udid;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.storage.AsyncStorageModule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat bridge module as React Native's JS calls it ("ChatReactHelper"). */
@RunWith(RobolectricTestRunner.class)
public class ChatBridgeModelTest {

    private final List<Object> events = new ArrayList<>();
    private ChatBridgeModel module;

    /**
     * Subscribing to Object with EventBus's default event inheritance receives every posted event,
     * whatever its class.
     */
    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        android.app.Application app = LibCommonTestCtx.init();
        // Registering and broadcasting gives the monitor a network state; isNetworkAvailable later
        // answers "YES".
        NetworkMonitor.getInstance().register(app);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        ShadowLooper.idleMainLooper();
        ReactApplicationContext context = new ReactApplicationContext(app);
        // Gives the React context a resumed activity as its current one.
        context.setCurrentActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        // Takes the first native module the package creates, which the cast requires to be
        // ChatBridgeModel.
        module = (ChatBridgeModel) new ChatBridgeReactPackage().createNativeModules(context).get(0);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Unregistered first, so nothing posted during the module's teardown lands in this test's
        // list.
        module.onCatalystInstanceDestroy();
    }

    @Test
    public void methodsAnswerOrPostTheirEvents() {
        assertEquals("ChatReactHelper", module.getName());
        // One slot per callback; each lambda stores the arguments the module passed.
        Object[][] answers = new Object[3][];
        module.getUnid(args -> answers[0] = args);
        module.getAndroidSystemVersion(args -> answers[1] = args);
        module.isNetworkAvailable(args -> answers[2] = args);
        // The slots are checked right after the calls, so these methods reply synchronously: the
        // device id with 1, the Android release, and "YES".
        assertArrayEquals(new Object[]{Udid.fetch(), 1}, answers[0]);
        assertArrayEquals(new Object[]{Build.VERSION.RELEASE}, answers[1]);
        assertArrayEquals(new Object[]{"YES"}, answers[2]);

        module.jumpToSpeak();
        module.showChannelList();
        // The argument is the JSON text JS sends; its content and timeText fields come back on the
        // event's ChatMsgInfo.
        module.getLastMsg("{\"content\":\"See you at the lake\",\"timeText\":\"10:05\"}");
        module.clickImageItem("https://poi-img.example/7.jpg");
        module.updateChatTipViewTime("10:06");
        module.clickLinkItem("https://m.carhire.example/group/post/3");
        assertTrue(first(OpenChatWebVIewEvent.class) != null);
        assertTrue(first(ShowChannelListEvent.class) != null);
        ChatMsgInfo last = first(GetLastChatMsgEvent.class).getChatMsgInfo();
        assertEquals("See you at the lake", last.getContent());
        assertEquals("10:05", last.getTimeText());
        assertEquals("https://poi-img.example/7.jpg", first(OpenChattingImageEvent.class).getImageUrl());
        assertEquals("10:06", first(UpdateChatMsgTimeEvent.class).getTime());
        assertEquals("https://m.carhire.example/group/post/3", first(OpenChattingWebViewEvent.class).getLink());

        // the chat history JS stored for a region
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(AsyncStorageModule.STORE_NAME, Context.MODE_PRIVATE)
                .edit().putString("330100", "[{\"content\":\"hello\"}]").commit();
        // The module answers a history request with the text stored under that key in
        // AsyncStorage's preferences, as a PosIMHistoryEvent.
        EventBus.getDefault().post(new GetIMHistoryEvent("330100"));
        assertEquals("[{\"content\":\"hello\"}]", first(PosIMHistoryEvent.class).getHistory());
    }

    private <T> T first(Class<T> type) {
        // Earliest event of the type, or null when none was posted, so the != null checks above
        // test that an event arrived.
        return events.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }
}
