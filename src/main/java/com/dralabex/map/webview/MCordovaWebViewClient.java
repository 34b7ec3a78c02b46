/*
 * Cordova system web view client that keeps an Android context beside its parent engine and passes
 * SSL certificate errors straight on to the Cordova base client.
 */
package com.dralabex.map.webview;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;


import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class MCordovaWebViewClient extends SystemWebViewClient {

    private Context context;

    /**
     * The engine goes to the Cordova base class, and the context is kept in this instance.
     */
    public MCordovaWebViewClient(Context context, SystemWebViewEngine parentEngine) {
        super(parentEngine);
        this.context = context;
    }


    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // Certificate errors are handled by the default engine behaviour
        super.onReceivedSslError(webView, handler, error);
    }

}
