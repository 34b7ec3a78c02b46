/* Stand-in for Flutter's PlatformPlugin: binds an activity to the platform channel; does nothing. */
package io.flutter.plugin.platform;

import android.app.Activity;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class PlatformPlugin {
    private Activity activity;

    public PlatformPlugin(Activity activity, PlatformChannel platformChannel) {
        this.activity = activity;
    }

    public void destroy() {
        activity = null;
    }
}
