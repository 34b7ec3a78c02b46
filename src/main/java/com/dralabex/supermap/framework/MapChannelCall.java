/*
 * Base for channel handlers that need a map: calls that arrive before MapController holds a map
 * are answered with success(null) and never reach onCallMapCreated.
 */
package com.dralabex.supermap.framework;

import io.flutter.plugin.common.MethodCall;

abstract class MapChannelCall implements ChannelCall {
    @Override
    public void onCall(MethodCall call, MethodCallResult result) {
        if (MapController.get().isMapCreated()) {
            onCallMapCreated(call, result);
        } else {
            result.success(null);
        }
    }

    abstract void onCallMapCreated(MethodCall call, MethodCallResult result);
}
