/*
 * For "stop_loading", tells the hosting web view fragment, when there is one, that loading
 * finished for the web view's current URL, then answers with a JSON string of state 0 and empty
 * data. execute returns true for every action.
 */
package com.dralabex.map.webview.plugin;

import com.dralabex.map.webview.WebViewNormalFragment;
import com.dralabex.module.common.thread.UiThread;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

public class StopLoadingPlugin extends BaseCordovaPlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // The action check and all the work run inside the UI-thread task, so webView.getUrl() and
        // the fragment are touched only there.
        UiThread.run(() -> {
            if (action.equals("stop_loading")) {
                WebViewNormalFragment fragment = getWebviewFragment();
                if (fragment != null){
                    fragment.loadingFinish(webView.getUrl());
                }
                JSONObject obj = new JSONObject();
                try {
                    obj.put("state", 0);
                    obj.put("message", "成功");
                    obj.put("data", "");
                    callbackContext.success(obj.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        return true;
    }
}
