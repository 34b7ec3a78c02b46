/*
 * Handles "base_localStorageClean" by asking the web view helper to clear local storage for the
 * optional flag in the first argument. It then answers with a JSON string whose state is 0 on
 * success or -1 on failure.
 */
package com.dralabex.map.webview.plugin;

import com.dralabex.map.webview.WebViewUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清除本地缓存
 */

public class LocalStorageCleanPlugin extends BaseCordovaPlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("base_localStorageClean")) {
            // A missing flag becomes an empty string rather than null.
            String flag = args.optString(0);
            if (WebViewUtils.getHelper().clearLocalStorage(flag)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", 0);
                jsonObject.put("message", "成功");
                jsonObject.put("data", "");
                // Both outcomes go through success(), so the page must read the state field to
                // tell a failure apart.
                callbackContext.success(jsonObject.toString());
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", -1);
                jsonObject.put("message", "失败");
                jsonObject.put("data", "");
                callbackContext.success(jsonObject.toString());
            }
            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
