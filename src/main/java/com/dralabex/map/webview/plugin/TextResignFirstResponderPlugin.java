/*
 * Posts a RefreshEvent with its refresh flag set to the default EventBus on every call, whatever
 * the action or arguments, and returns true without replying to the callback.
 */
package com.dralabex.map.webview.plugin;

import com.dralabex.map.webview.event.RefreshEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class TextResignFirstResponderPlugin extends BaseCordovaPlugin {
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // 配置文本回复状态，发送刷新event
        RefreshEvent refreshEvent = new RefreshEvent();
        refreshEvent.setRefresh(true);
        EventBus.getDefault().post(refreshEvent);
        return true;
    }
}
