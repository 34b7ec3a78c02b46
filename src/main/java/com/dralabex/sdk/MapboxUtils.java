package com.dralabex.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MapboxUtils {
    /** Mapbox keeps its offline/ambient cache database under this name in the app's files folder. */
    private static final String CACHE_DB = "mbgl-offline.db";

    public static String getMapboxCachePath(Context context) {
        return new File(context.getFilesDir(), CACHE_DB).getAbsolutePath();
    }

    public static void clearMapboxCache(Context context) {
        new File(getMapboxCachePath(context)).delete();
    }

    /**
     * Interceptor of the map's requests: sends the language given to DralabexMapBox, and in the
     * "force local" tile mode (TTMapView.MapConfig) refuses requests that would leave the device, so
     * the map falls back to its local server and offline cache.
     */
    public static class TileCallInterceptor implements Interceptor {
        private static final int TILE_MODE_FORCE_LOCAL = 1;

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String host = request.url().host();
            if (TTMapView.MapConfig.getTileMode() == TILE_MODE_FORCE_LOCAL
                    && !"127.0.0.1".equals(host) && !"localhost".equals(host)) {
                return new Response.Builder().request(request).protocol(okhttp3.Protocol.HTTP_1_1)
                        .code(504).message("Unsatisfiable Request (only-if-cached)")
                        .body(okhttp3.ResponseBody.create(new byte[0], null)).build();
            }
            String language = DralabexMapBox.getLanguage();
            if (!TextUtils.isEmpty(language)) {
                request = request.newBuilder().header("Accept-Language", language).build();
            }
            return chain.proceed(request);
        }
    }
}
