/*
 * Defines the callback for one Flutter method-channel method: it is registered by name through
 * setMethodHandle and answers through the MethodCallResult it receives.
 */
package com.dralabex.supermap.framework;

import io.flutter.plugin.common.MethodCall;

//事件回调
interface ChannelCall {
    void onCall(MethodCall call, MethodCallResult result);
}
