/*
 * Handles the "imageviewer" action by building a photo preview fragment from the plugin's base
 * arguments and opening it in the web view host. Any other action goes to the base plugin.
 */
package com.dralabex.map.webview.plugin;

import androidx.fragment.app.Fragment;

import com.dralabex.map.photo.PhotoUtils;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.thread.UiThread;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

/**
 * 图片查看器
 */

public class ImageViewerPlugin extends BaseCordovaPlugin {


    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("imageviewer")) {
            // The fragment is built on the calling thread. Only opening it is posted to the UI
            // thread.
            final Fragment fragment = PhotoUtils.initPluginPreviewFragment(getBaseArgs().toString());
            UiThread.run(() -> WebViewUtils.getHelper().openFragment(fragment));
            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
