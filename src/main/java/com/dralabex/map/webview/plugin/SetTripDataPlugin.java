/*
 * Stores a trip id and its data through the WebViewUtils helper so that native code can read them
 * later. The result is reported as a JSON string with state 0 or -1, always through the success
 * callback.
 */
package com.dralabex.map.webview.plugin;

import com.dralabex.map.webview.WebViewUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存H5传过来的数据，提供给原生获取这些数据
 * 输入参数
 *  1.行程ID
 *  2.数据内容
 * 输出参数
 * 1.保存结果
 */

public class SetTripDataPlugin extends BaseCordovaPlugin {
    private String tripID;
    private String tripData;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("setTripData")) {
            // If either argument is null, the fields keep their values from the previous call, so
            // the last trip is saved again, or nulls are saved on the first call.
            if (!args.isNull(0) && !args.isNull(1)) {
                tripID = args.getString(0);
                tripData = args.getString(1);
            }

            // The helper's boolean return alone decides the state.
            if (WebViewUtils.getHelper().setTripData(tripID, tripData)) {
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
                // A failure also goes through success, so the page must read the state value.
                callbackContext.success(jsonObject.toString());
            }
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

}
