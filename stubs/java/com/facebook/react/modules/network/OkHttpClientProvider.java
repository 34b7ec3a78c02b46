/*
 * Stand-in for React Native's OkHttpClientProvider (com.facebook.react.modules.network): holds the
 * client factory the host app sets for React Native's network module.
 */
package com.facebook.react.modules.network;

public class OkHttpClientProvider {

    private static OkHttpClientFactory sFactory;

    public static void setOkHttpClientFactory(OkHttpClientFactory factory) {
        sFactory = factory;
    }
}
