/*
 * Handles "base_localStorageGetItem" by reading, through the web view helper, the local storage
 * value for the key in the first argument and the optional flag in the second. It answers with a
 * JSON string carrying state 0 and the value, or state -1 with empty data.
 */
package com.dralabex.map.webview.plugin;

import android.text.TextUtils;

import com.dralabex.map.webview.WebViewUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorageGetItemPlugin extends BaseCordovaPlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("base_localStorageGetItem")) {

            // A null or missing key skips this branch and falls through to the base plugin's
            // execute.
            if (!args.isNull(0)) {
                String key = args.getString(0);
                String flag = args.optString(1);

                String localStorageValue = WebViewUtils.getHelper().getLocalStorage(key, flag);
                // An empty value is treated the same as a missing one and reported as a failure.
                if (!TextUtils.isEmpty(localStorageValue)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("state",0);
                    jsonObject.put("message","成功");
                    jsonObject.put("data", localStorageValue);

                    callbackContext.success(jsonObject.toString());
                } else {
                    callbackFail(callbackContext);
                }
                return true;
            }
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * Sends the failure JSON through success(), so only the state field of -1 marks the failure
     * for the page.
     */
    private void callbackFail(CallbackContext callbackContext) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state",-1);
            jsonObject.put("message","失败");
            jsonObject.put("data","");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContext.success(jsonObject.toString());
    }
}
