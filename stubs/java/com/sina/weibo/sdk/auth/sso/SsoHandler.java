/*
 * Stand-in for the Sina Weibo SDK's sign-in (com.sina.weibo.sdk.auth.sso.SsoHandler). No Weibo app runs
 * here: what the user does in it is supplied by the run (answerAuthorize: a token, or an error, or nothing
 * for a user who backs out). authorize() answers on the main thread: onSuccess, onFailure or cancel.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private static Oauth2AccessToken nextToken;
    private static WbConnectErrorMessage nextError;

    public SsoHandler(Activity activity) {
    }

    /** What the Weibo app answers to the next authorize (both null: the user cancels). */
    public static void answerAuthorize(Oauth2AccessToken token, WbConnectErrorMessage error) {
        nextToken = token;
        nextError = error;
    }

    public void authorize(final WbAuthListener listener) {
        final Oauth2AccessToken token = nextToken;
        final WbConnectErrorMessage error = nextError;
        nextToken = null;
        nextError = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) {
                listener.onSuccess(token);
            } else if (error != null) {
                listener.onFailure(error);
            } else {
                listener.cancel();
            }
        });
    }
}
