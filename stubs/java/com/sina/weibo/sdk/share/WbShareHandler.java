/*
 * Stand-in for the Sina Weibo SDK's share sender (com.sina.weibo.sdk.share.WbShareHandler). No Weibo app
 * runs here: shareMessage hands the message over as the app would receive it, readable through
 * lastMessage(); sharing before registerApp() is refused.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private static WeiboMultiMessage lastMessage;
    private boolean registered;

    public WbShareHandler(Activity activity) {
    }

    /** The last message handed to the Weibo app. */
    public static WeiboMultiMessage lastMessage() {
        return lastMessage;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (registered) {
            lastMessage = message;
        }
    }
}
