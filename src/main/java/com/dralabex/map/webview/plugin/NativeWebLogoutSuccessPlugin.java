/*
 * Logs the user out natively whenever the page calls this plugin, whatever the action. It clears
 * all WebView cookies, runs the account logout, opens login again, and closes web view fragments
 * matched by the "?m=account" URL part.
 */
package com.dralabex.map.webview.plugin;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.log.LogUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

public class NativeWebLogoutSuccessPlugin extends BaseCordovaPlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        LogUtils.e("NativeWebLogoutSuccessPlugin", "h5调用了logout");

        CookieSyncManager.createInstance(cordova.getActivity()).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        AccountManageUtils.logout(cordova.getActivity());
        AccountManageUtils.login(cordova.getActivity(), true, null);


        WebViewUtils.getHelper().closeFragmentByUrl("?m=account");
        // The base plugin's result is ignored. This call always reports itself as handled.
        super.execute(action, args, callbackContext);
        return true;
    }
}
