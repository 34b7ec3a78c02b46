/*
 * Opens the app market page for a package looked up from the name in the first argument, provided
 * a web view with a context exists. Every call returns true.
 */
package com.dralabex.map.webview.plugin;

import android.text.TextUtils;

import com.dralabex.module.common.utils.PackageUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

public class OpenAppMarketPlugin extends BaseCordovaPlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (args != null) {
            String name = args.getString(0);
            if (webView != null && webView.getContext() != null) {
                String pkgName = translate(name);
                if (!TextUtils.isEmpty(pkgName)) {
                    PackageUtil.openAppMarket(cordova.getActivity(), pkgName);
                }
            }
        }

        return true;
    }

    /**
     * Maps one known name to a package id. Any other name gives an empty string, which makes
     * execute skip opening the market.
     */
    private String translate(String name) {
        switch (name) {
            case "zentafen":
                return "com.zentaFen";
            default:
                break;
        }
        return "";
    }
}
