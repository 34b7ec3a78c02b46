/* Stand-in for the Sina Weibo SDK's token store (com.sina.weibo.sdk.auth.AccessTokenKeeper): SharedPreferences. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Lacks the library's readAccessToken and clear; only writing is offered.
 */
public class AccessTokenKeeper {
    private static final String PREFS = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_in", token.getExpiresTime())
                .apply();
    }
}
