/*
 * Stand-in for React Native's OkHttpClientFactory (com.facebook.react.modules.network): makes the
 * client React Native's network module uses.
 */
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public interface OkHttpClientFactory {

    OkHttpClient createNewNetworkModuleClient();
}
