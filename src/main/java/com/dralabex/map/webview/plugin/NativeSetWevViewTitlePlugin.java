/*
 * Handles "webviewtitle" by setting the title of the current WebViewNormalFragment from the first
 * argument. It answers with a JSON string whose state is 0 on success or -1 on failure.
 */
package com.dralabex.map.webview.plugin;

import com.dralabex.map.webview.WebViewNormalFragment;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置webview的标题
 */

public class NativeSetWevViewTitlePlugin extends BaseCordovaPlugin {
    /**
     * Reset to false on each matching call and set to true only after the title is applied.
     */
    private boolean isSuccess;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("webviewtitle")) {
            isSuccess = false;
            WebViewNormalFragment fragment = getWebviewFragment();
            // A missing fragment or a null first argument leaves the title unchanged and produces
            // the -1 response.
            if (fragment != null && !args.isNull(0)) {
                String title = args.getString(0);
                fragment.setMBrowserTitle(title);
                isSuccess = true;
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
