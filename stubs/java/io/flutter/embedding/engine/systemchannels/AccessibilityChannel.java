/* Stand-in for Flutter's AccessibilityChannel: holds the accessibility handler; no semantics traffic. */
package io.flutter.embedding.engine.systemchannels;

public class AccessibilityChannel {
    private AccessibilityMessageHandler handler;

    public void setAccessibilityMessageHandler(AccessibilityMessageHandler handler) {
        this.handler = handler;
    }

    public interface AccessibilityMessageHandler {
    }
}
