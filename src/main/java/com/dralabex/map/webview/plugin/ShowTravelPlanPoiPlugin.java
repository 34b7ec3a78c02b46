/*
 * Passes the first argument, as a string, to the shared web view helper to open a travel-plan
 * point of interest; the action name is not checked, and a null first argument falls through to
 * the base plugin.
 */
package com.dralabex.map.webview.plugin;

import com.dralabex.map.webview.WebViewUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

/**
 * 独立的一个详情的 plugin
 */

public class ShowTravelPlanPoiPlugin extends BaseCordovaPlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (!args.isNull(0)) {
            WebViewUtils.getHelper().openTravelPlanPoi(args.getString(0));
            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
