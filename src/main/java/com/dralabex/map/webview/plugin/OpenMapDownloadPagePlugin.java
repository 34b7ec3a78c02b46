/*
 * Opens the map download page with the flag true for any action, ignoring the arguments, and
 * reports the call as handled.
 */
package com.dralabex.map.webview.plugin;

import com.dralabex.map.webview.WebViewUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

public class OpenMapDownloadPagePlugin extends BaseCordovaPlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        WebViewUtils.getHelper().openMapDownloadPage(true);

        return true;
    }

}
