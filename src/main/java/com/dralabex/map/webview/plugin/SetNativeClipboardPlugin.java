/*
 * Copies the first argument to the system clipboard as plain text and confirms this with a toast.
 * The page's callback is never answered. Other actions are handed to the base class.
 */
package com.dralabex.map.webview.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.dralabex.map.webview.R;
import com.dralabex.module.common.system.ToastUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

/**
 * @description: h5调用原生的粘贴板
 */

public class SetNativeClipboardPlugin extends BaseCordovaPlugin {

    private Context context;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        context = cordova.getActivity();
        // 调用原生的粘贴板
        if (action.equals("setNativeClipboard")) {
            // Uses the activity stored in context, which is refreshed on every call.
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is null; only the text matters.
            ClipData resultData = ClipData.newPlainText(null, args.getString(0));
            cm.setPrimaryClip(resultData);
            ToastUtil.show(context, context.getString(R.string.toast_clipboard), Toast.LENGTH_SHORT);
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

}
