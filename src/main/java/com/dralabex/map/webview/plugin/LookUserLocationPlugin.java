/*
 * Passes the string in the first argument to the web view helper on the UI thread, whatever the
 * action, so it shows that point from chat. The call always reports itself as handled.
 */
package com.dralabex.map.webview.plugin;

import android.text.TextUtils;

import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.thread.UiThread;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

/**
 * 互相发送对方位置的插件
 */
public class LookUserLocationPlugin extends BaseCordovaPlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        // Throws JSONException if the first argument is missing. An empty string skips the helper
        // call.
        String lngLat = args.getString(0);

        if (!TextUtils.isEmpty(lngLat)) {
            UiThread.run(() -> WebViewUtils.getHelper().showPoiFromWebViewChat(lngLat));
        }

        return true;
    }


}
