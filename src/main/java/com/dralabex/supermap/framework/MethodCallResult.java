/*
 * Wraps a channel result so that success, error and notImplemented are each handed to UiThread.run
 * instead of being called directly. Handlers can then reply from any thread through this wrapper.
 */
package com.dralabex.supermap.framework;

import com.dralabex.module.common.thread.UiThread;

import io.flutter.plugin.common.MethodChannel;

class MethodCallResult implements MethodChannel.Result {
    final MethodChannel.Result result;

    MethodCallResult(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void success(Object o) {
        UiThread.run(() -> result.success(o));
    }

    @Override
    public void error(String s, String s1, Object o) {
        UiThread.run(() -> result.error(s, s1, o));
    }

    @Override
    public void notImplemented() {
        UiThread.run(result::notImplemented);
    }
}
