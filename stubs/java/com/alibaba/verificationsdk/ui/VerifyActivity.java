/*
 * Stand-in for the Alibaba verification UI (com.alibaba.verificationsdk.ui.VerifyActivity): a screen that
 * draws nothing. The start methods open it and keep the caller's callback and request (pending()); the user's
 * outcome is supplied by the run through complete(code, data) (1 passed, 0 failed; data e.g. "sessionID"),
 * which closes the screen and hands the outcome to the callback, as the SDK does.
 */
package com.alibaba.verificationsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public class VerifyActivity extends Activity {
    private static IActivityCallback sCallback;
    private static Request sPending;
    private static VerifyActivity sShown;

    /** What the caller asked the verification UI for. */
    public static final class Request {
        public VerifyType type;
        public String scene;
        public String language;
        public Map<String, String> params;
    }

    public static void startSimpleVerifyUI(Activity activity, VerifyType type, String scene, String language, IActivityCallback callback) {
        startVerifyUI(activity, null, type, scene, language, callback);
    }

    public static void startVerifyUI(Activity activity, Map<String, String> params, VerifyType type, String scene, String language, IActivityCallback callback) {
        Request request = new Request();
        request.type = type;
        request.scene = scene;
        request.language = language;
        request.params = params;
        sPending = request;
        sCallback = callback;
        activity.startActivity(new Intent(activity, VerifyActivity.class));
    }

    public static Request pending() {
        return sPending;
    }

    /** The user's outcome: closes the screen and calls the callback once. */
    public static void complete(int code, Map<String, String> data) {
        IActivityCallback callback = sCallback;
        sCallback = null;
        sPending = null;
        if (sShown != null) {
            sShown.finish();
            sShown = null;
        }
        if (callback != null) {
            callback.onResult(code, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sShown = this;
    }

    @Override
    public void onBackPressed() {
        IActivityCallback callback = sCallback;
        if (callback != null) {
            callback.onNotifyBackPressed();
        }
        super.onBackPressed();
    }
}
