/*
 * Keeps the callback context of the most recent call, then passes every action to the base plugin
 * unchanged.
 */
package com.dralabex.map.webview.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

/**
 * 点击webview右上角按钮
 */
public class NavbarRightButtonPlugin extends BaseCordovaPlugin {

    /**
     * Replaced on each execute call, so only the latest page callback is held.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;

        return super.execute(action, args, callbackContext);
    }


}
