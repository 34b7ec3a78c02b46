/*
 * Robolectric test for NetworkMonitor, which posts NetworkChangeEvent on the default EventBus when
 * CONNECTIVITY_ACTION arrives. The active network is faked through the shadow ConnectivityManager
 * and a broadcast is sent, then the main looper is idled so the receiver runs. The subscriber
 * records each event's type. The first broadcast after registration produces no event, and later
 * ones each add one.
 */
package com.dralabex.module.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkMonitorTest {

    public static class Subscriber {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onEvent(NetworkChangeEvent event) {
            types.add(event.getType());
        }
    }

    private final Subscriber subscriber = new Subscriber();

    /**
     * EventBus.getDefault() is process-wide, so the subscriber is removed to keep it from
     * receiving events in later tests.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(subscriber);
    }

    @Test
    public void connectivityChangesArePostedAfterTheFirstBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(subscriber);
        NetworkMonitor.getInstance().register(app);

        connect(app, ConnectivityManager.TYPE_WIFI, 0);
        // The first broadcast after register posts nothing, but the monitor still reports Wi-Fi as
        // connected.
        assertEquals(new ArrayList<Integer>(), subscriber.types); // the broadcast right after register
        assertTrue(NetworkMonitor.isWifiConnected(app));

        connect(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        connect(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        // A null active network info stands for no connection at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        // LTE, UMTS and no network give types 4, 3 and 0, in the order of the broadcasts.
        assertEquals(List.of(4, 3, 0), subscriber.types);
        assertFalse(NetworkMonitor.isNetworkAvailable(app));
        // With no active network, the detail state reads "No network connection".
        assertEquals("No network connection", NetworkMonitor.getInstance().getDetailNetState());
    }

    /**
     * Sets a connected, available active network of the given type and subtype, then sends the
     * broadcast and idles the looper so the receiver has run before returning.
     */
    private static void connect(Application app, int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subType, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }
}
