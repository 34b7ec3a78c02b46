/*
 * Answers the "update" action: it logs the type string and state number from the first two
 * arguments and replies with a JSON string of state 0, message "Success" and empty data, without
 * otherwise using the arguments.
 */
package com.dralabex.map.webview.plugin;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePagePlugin extends BaseCordovaPlugin {
    private static final String TAG = "UpdatePagePlugin";

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if(action.equals("update")) {
            // 传过来的参数
            String type = args.getString(0);
            // getInt throws JSONException when the second argument is missing or not numeric,
            // which ends execute before any reply.
            int state = args.getInt(1);
            Log.i(TAG, "type: " + type);
            Log.i(TAG, "state: " + state);
            JSONObject obj = new JSONObject();
            try {
                obj.put("state", 0);
                obj.put("message", "Success");
                obj.put("data","");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A null callback context skips the reply, but the action is still reported as
            // handled.
            if (callbackContext != null) {
                PluginResult result = new PluginResult(PluginResult.Status.OK, obj.toString());
                callbackContext.sendPluginResult(result);
                callbackContext.success();

            }
            return true;
        }

        return super.execute(action, args, callbackContext);
    }



}
