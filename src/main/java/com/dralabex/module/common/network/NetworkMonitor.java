/*
 * Keeps a process-wide network type in NETWORK_STATE. A broadcast receiver updates it on each
 * connectivity change and posts a NetworkChangeEvent on EventBus, except for the first broadcast
 * after register. register must be called with a Context before NETWORK_STATE holds anything but
 * its initial 0; until then the static checks report no network. Those static checks ignore their
 * Context argument and read only the cached value.
 */
package com.dralabex.module.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.greenrobot.eventbus.EventBus;

/**
 * the network monitor to monitor network's change
 */
public class NetworkMonitor {
    private static NetworkMonitor mInstance;
    /**
     * Last type read by the receiver, and volatile so reads on other threads see its write. It
     * starts at 0, which every check here treats as no network.
     */
    public volatile static int NETWORK_STATE = 0;
    private NetworkBroadCast mNetworkBroadCast;
    /**
     * Static so the static receiver class can read and clear it; register sets it and the first
     * onReceive after that resets it.
     */
    private static boolean isFirst = false;

    private NetworkMonitor() {

    }

    /**
     * Creates the single instance lazily, checking again under the class lock so two racing
     * callers do not each build one.
     */
    public static NetworkMonitor getInstance() {
        if (mInstance == null) {
            synchronized (NetworkMonitor.class) {
                if (mInstance == null) {
                    mInstance = new NetworkMonitor();
                }
            }
        }
        return mInstance;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NETWORK_STATE != 0;
    }


    public static boolean isWifiConnected(Context context) {
        return NETWORK_STATE == 1;
    }


    public void register(Context context) {
        if (context != null) {
            // Reuses one receiver object across calls so unregister removes the same instance that
            // was registered.
            if (mNetworkBroadCast == null) {
                mNetworkBroadCast = new NetworkBroadCast();
            }
            isFirst = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(mNetworkBroadCast, intentFilter);
        }
    }

    public void unregister(Context context) {
        // Android throws IllegalArgumentException for a receiver that is not registered; that and
        // any other exception are swallowed here.
        try {
            if (context != null && mNetworkBroadCast != null) {
                context.unregisterReceiver(mNetworkBroadCast);
            }

        } catch (Exception e) {
            //if unregister not success, do nothing
        }
    }

    /**
     * Maps the cached type to a label, and any value outside 1 to 4 falls to the no-connection
     * text. For example, NETWORK_STATE 3 returns "3G" and 7 returns "No network connection".
     */
    public String getDetailNetState() {
        String netState = "";
        switch (NETWORK_STATE) {
            case 1:
                netState = "WIFI";
                break;
            case 2:
                netState = "2G";
                break;
            case 3:
                netState = "3G";
                break;
            case 4:
                netState = "4G";
                break;
            case 0:
            default:
                netState = "No network connection";
                break;

        }
        return netState;
    }

    public static class NetworkBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // The state is cached before the first-broadcast check, so even the broadcast that
                // posts no event still updates NETWORK_STATE.
                int netWorkState = NetworkUtil.getNetworkState(context);
                NETWORK_STATE = netWorkState;
                // the broadcast delivered right after registering is not reported
                if (!isFirst) {
                    EventBus.getDefault().post(new NetworkChangeEvent(netWorkState));
                }
                isFirst = false;
            }
        }
    }

}
