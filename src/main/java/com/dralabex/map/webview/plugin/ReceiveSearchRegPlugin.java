/*
 * Passes a search keyword from the page to the native search box by posting a QuestionSearchEvent
 * on the default EventBus; no callback is sent back to the page.
 */
package com.dralabex.map.webview.plugin;

import com.dralabex.map.webview.event.QuestionSearchEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 热门问题，发送搜索关键字到原生搜索框
 * 输入参数
 *  1.搜索关键字
 */


public class ReceiveSearchRegPlugin extends BaseCordovaPlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        // Any other action, or a null first argument, is handed to the base class.
        if (action.equals("receiveSearchReg") && !args.isNull(0)) {
            String keyword = args.getString(0);
            EventBus.getDefault().post(new QuestionSearchEvent(keyword));
            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
