/*
 * Shows a toast with the web page's text for the "nativeshowtip" action and, after the requested
 * delay in milliseconds, replies "finish" to the page. Other actions, or a call made with no
 * activity, fall through to the base plugin.
 */
package com.dralabex.map.webview.plugin;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.dralabex.module.common.system.ToastUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class ShowTipPlugin extends BaseCordovaPlugin {
    private Context context;

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("nativeshowtip") && cordova != null && cordova.getActivity() != null) {
            context = cordova.getActivity().getApplicationContext();

            String des = args.getString(0);
            final int duration = args.getInt(1);
            // The second argument is read as milliseconds: 2000 or more picks the long toast, so
            // 2000 shows long and 1999 shows short.
            if (duration >= 2000) {
                ToastUtil.show(context, des, Toast.LENGTH_LONG);
            } else {
                ToastUtil.show(context, des, Toast.LENGTH_SHORT);
            }

            // The reply is posted with the same delay, so a value of 3000 answers the page about
            // three seconds later; the Handler binds to the looper of the thread that runs
            // execute.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, "finish");
                    callbackContext.sendPluginResult(result);
                    callbackContext.success();
                }
            }, duration);
            return true;
        }
        return super.execute(action, args, callbackContext);
    }


}
