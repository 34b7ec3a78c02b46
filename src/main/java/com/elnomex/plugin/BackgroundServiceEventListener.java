/*
 * Declares no-op callbacks for Flutter method calls (login state, cookies, user id, user agent,
 * MUID, login) that subclasses override to answer.
 */
package com.elnomex.plugin;

import io.flutter.plugin.common.MethodChannel;

public abstract class BackgroundServiceEventListener {
    public void isLogin(MethodChannel.Result result) {}
    public void queryLoginCookies(MethodChannel.Result result) {}
    public void queryLoginUserId(MethodChannel.Result result) {}
    public void getUserAgent(MethodChannel.Result result) {}
    public void getMUID(MethodChannel.Result result) {}
    public void login() {}
}
