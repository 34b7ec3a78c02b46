/* Stand-in for the Mapbox Maps SDK's Mapbox singleton: keeps the application context and access token. */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;
    private final Context context;
    private String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext() != null ? context.getApplicationContext() : context, accessToken);
        } else {
            instance.accessToken = accessToken;
        }
        return instance;
    }

    /**
     * Before getInstance has run, both getters in this stub give null, while the SDK throws
     * because Mapbox has not been set up.
     */
    public static String getAccessToken() {
        return instance != null ? instance.accessToken : null;
    }

    public static Context getApplicationContext() {
        return instance != null ? instance.context : null;
    }
}
