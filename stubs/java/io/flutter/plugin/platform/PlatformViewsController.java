/* Stand-in for Flutter's PlatformViewsController: no platform views exist here. */
package io.flutter.plugin.platform;

public class PlatformViewsController {
    public void detachFromView() {
    }
}
