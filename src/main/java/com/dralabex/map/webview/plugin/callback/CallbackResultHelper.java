/*
 * Wraps Cordova plugin results in a JSON envelope holding state, message and, on success, data,
 * then sends that envelope as a string to the CallbackContext. The JSON building and the callback
 * both run inside a task given to IOThread.post. Success always uses state 0, while error passes
 * through the caller's state code.
 */
package com.dralabex.map.webview.plugin.callback;

import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.thread.IOThread;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview callback
 */
public class CallbackResultHelper {
    public static final String TAG = "CallbackResultHelper";

    /**
     * 通用回调 - 成功
     *
     * @param callbackContext
     * @param result
     */
    public static void success(CallbackContext callbackContext, Object result) {
        // Uses the fixed message "success", so the caller gets
        // {"state":0,"message":"success","data":result}.
        success(callbackContext, "success", result);
    }

    /**
     * 通用回调 - 成功
     *
     * @param callbackContext
     * @param message
     * @param result
     */
    public static void success(final CallbackContext callbackContext, final String message, final Object result) {
        IOThread.post(() -> {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("state", 0);
                jsonObj.put("message", message);
                // JSONObject.put with a null value removes the key, so a null result gives an
                // envelope with no data field.
                jsonObj.put("data", result);
                callbackContext.success(jsonObj.toString());
            } catch (JSONException e) {
                // Only JSONException is caught, and then no callback is sent at all; the failure
                // is just logged.
                LogUtils.e(TAG, "JSONException：", e);
            }
        });
    }

    /**
     * 通用 - 失败
     *
     * @param callbackContext
     * @param state
     * @param message
     */
    public static void error(final CallbackContext callbackContext, final int state, final String message) {
        IOThread.post(() -> {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("state", state);
                jsonObj.put("message", message);
                callbackContext.error(jsonObj.toString());
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException：", e);
            }
        });
    }
}
