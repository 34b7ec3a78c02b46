/* Stand-in for Flutter's FlutterMain loader: there is no native library or asset bundle to load. */
package io.flutter.view;

import android.content.Context;

public final class FlutterMain {
    private static boolean initialized;

    private FlutterMain() {
    }

    public static void startInitialization(Context applicationContext) {
        initialized = true;
    }

    public static void ensureInitializationComplete(Context applicationContext, String[] args) {
        initialized = true;
    }

    public static String findAppBundlePath() {
        return "flutter_assets";
    }

    /** Test-facing: whether something started the loader. */
    public static boolean isInitialized() {
        return initialized;
    }
}
