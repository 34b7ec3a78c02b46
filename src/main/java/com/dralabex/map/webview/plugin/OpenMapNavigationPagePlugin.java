/*
 * Opens the map navigation page for any action, reading longitude, latitude and an address from
 * the first three arguments in that order.
 */
package com.dralabex.map.webview.plugin;

import com.dralabex.map.webview.WebViewUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

public class OpenMapNavigationPagePlugin extends BaseCordovaPlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        // A missing or non-numeric coordinate throws JSONException before the helper is called.
        double lng = args.getDouble(0);
        double lat = args.getDouble(1);
        String address = args.getString(2);

        WebViewUtils.getHelper().openNavigationPage(lng, lat, address);

        return true;
    }

}
