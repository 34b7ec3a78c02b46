/*
 * Handles "base_localStorageSetItem" by storing the value in the second argument under the key in
 * the first, with an optional flag in the third, through the web view helper. It answers with a
 * JSON string whose state is 0 or -1.
 */
package com.dralabex.map.webview.plugin;

import com.dralabex.map.webview.WebViewUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorageSetItemPlugin extends BaseCordovaPlugin {
    /**
     * Holds only the outcome of the latest call. It is reset to false at the start of each
     * matching action.
     */
    private boolean isSuccess;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("base_localStorageSetItem")) {
            isSuccess = false;
            // If either the key or the value is null or missing, the helper is not called and the
            // response reports a failure.
            if (!args.isNull(0) && !args.isNull(1)) {
                String key = args.getString(0);
                String value = args.getString(1);
                String flag = args.optString(2);
                isSuccess = WebViewUtils.getHelper().setLocalStorage(key, value, flag);
            }
            if (isSuccess) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", 0);
                jsonObject.put("message", "成功");
                jsonObject.put("data", "");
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
