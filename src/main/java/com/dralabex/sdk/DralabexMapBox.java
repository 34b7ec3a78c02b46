package com.dralabex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil;

import okhttp3.OkHttpClient;

/**
 * Entry point of the map module: initialises Mapbox (token, and the HTTP client the map loads its
 * style and tiles with) and owns the map's settings file.
 */
public class DralabexMapBox {
    private static final String PREFS_NAME = "dralabex_mapbox";
    private static Context appContext;
    private static String language;

    public static void initMapBox(Context context) {
        initMapBox(context, null, null, null);
    }

    /**
     * @param language    map language sent with each map request (null: the system's)
     * @param accessToken Mapbox access token (may be null for the app's own style server)
     * @param interceptor added to the client of every map request (may be null)
     */
    public static void initMapBox(Context context, String language, String accessToken, MapboxUtils.TileCallInterceptor interceptor) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DralabexMapBox.language = language;
        Mapbox.getInstance(appContext, accessToken);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        HttpRequestUtil.setOkHttpClient(builder.build());
    }

    static String getLanguage() {
        return language;
    }

    /** The map's settings (camera to restore, debug and tile modes). initMapBox must have run. */
    public static SharedPreferences getDefaultSharedPreferences() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
