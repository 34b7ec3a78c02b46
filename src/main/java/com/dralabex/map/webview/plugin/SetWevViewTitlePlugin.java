/*
 * Sets the text of the hosting fragment's title view and can make a tap on it open a URL. The
 * action name is not checked, so every call is treated as a title update. Options are kept in
 * fields between calls.
 */
package com.dralabex.map.webview.plugin;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dralabex.map.webview.R;
import com.dralabex.map.webview.WebViewUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置webview的头部Title
 */

public class SetWevViewTitlePlugin extends BaseCordovaPlugin {
    private Activity activity;
    private String url;
    private boolean isClickable;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        activity = cordova.getActivity();
        try {
            // The click options are updated only when both arguments are present; otherwise the
            // previous values stay.
            if (!args.isNull(1) && !args.isNull(2)) {
                isClickable = args.getBoolean(1);
                url = args.getString(2);
            }
            if (!args.isNull(0) && activity != null) {
                final String title = args.getString(0);
                // Looks up the title view in the web view fragment's layout; without a root view
                // the callback is still sent but nothing changes.
                View rootView = getWebviewFragment().getView();
                if (rootView != null) {
                    final TextView mbrowser_title = rootView.findViewById(R.id.title);

                    // The view change is posted to the UI thread, so the callback below is sent
                    // before the title actually changes.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mbrowser_title != null) {
                                mbrowser_title.setVisibility(View.VISIBLE);
                                mbrowser_title.setText(title);
                                if (isClickable) {
                                    mbrowser_title.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Reads the url field when tapped, so a later call
                                            // with a new URL changes where an existing listener
                                            // leads.
                                            WebViewUtils.getHelper().showJourneyCommonWebFragment(url);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", 0);
                jsonObject.put("message", "成功");
                jsonObject.put("data", "");
                callbackContext.success(jsonObject.toString());
                return true;
            }
        } catch (Exception e) {
            // Any exception, including a missing title argument, is logged and the call falls
            // through to the base class.
            e.printStackTrace();
        }
        return super.execute(action, args, callbackContext);
    }
}
