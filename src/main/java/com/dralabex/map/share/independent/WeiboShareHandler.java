/*
 * Lets the Context given to ShareWeibo receive the SsoHandler and WbShareHandler that ShareWeibo
 * creates while sharing.
 */
package com.dralabex.map.share.independent;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * interface to save SsoHandler and WbShareHandler
 */
public interface WeiboShareHandler {
    void setSsoHandler(SsoHandler handler);

    void setWbShareHandler(WbShareHandler handler);
}
