/*
 * Handles no action of its own; every call goes straight to BaseCordovaPlugin.execute.
 */
package com.dralabex.map.webview.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

public class ReceiveChannelDataPlugin extends BaseCordovaPlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        return super.execute(action, args, callbackContext);
    }
}
