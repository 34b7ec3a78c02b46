/*
 * For "appUserVisitorMode", posts a VisibilityEvent with true on the default EventBus, then
 * replies OK with an empty string from Cordova's thread pool. Other actions go to the base plugin.
 */
package com.dralabex.map.webview.plugin;

import com.dralabex.map.webview.event.VisibilityEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class UserVisitorModePlugin extends BaseCordovaPlugin {
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("appUserVisitorMode")) {
            // Must be stored before callbackSuccess, because it reads the field rather
            // than the parameter.
            this.callbackContext = callbackContext;
            // 发射事件,通知是否可见
            EventBus.getDefault().post(new VisibilityEvent(true));
            callbackSuccess();
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    private void callbackSuccess() {
        // Copied into a final local so the background task answers this call's callback even if a
        // later execute replaces the field before the task runs.
        final CallbackContext callbackContext = this.callbackContext;
        this.cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                PluginResult result = new PluginResult(PluginResult.Status.OK, "");
                callbackContext.sendPluginResult(result);
                callbackContext.success();
            }
        });
    }
}
