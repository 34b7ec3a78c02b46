/* Stand-in for the Mapbox Maps SDK's HttpRequestUtil: the OkHttp client the map fetches its style with. */
package com.mapbox.mapboxsdk.module.http;

import okhttp3.OkHttpClient;

public class HttpRequestUtil {
    private static OkHttpClient client = new OkHttpClient();

    public static void setOkHttpClient(OkHttpClient okHttpClient) {
        client = okHttpClient != null ? okHttpClient : new OkHttpClient();
    }

    /** Stand-in plumbing: the client set (or a default one). */
    public static OkHttpClient getOkHttpClient() {
        return client;
    }
}
