/* Stand-in for Flutter's FlutterUiDisplayListener: told when a FlutterView shows (stops showing) Flutter UI. */
package io.flutter.embedding.engine.renderer;

public interface FlutterUiDisplayListener {
    void onFlutterUiDisplayed();

    void onFlutterUiNoLongerDisplayed();
}
