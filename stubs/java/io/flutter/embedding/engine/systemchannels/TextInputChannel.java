/* Stand-in for Flutter's TextInputChannel: holds the text-input handler; no keyboard traffic. */
package io.flutter.embedding.engine.systemchannels;

public class TextInputChannel {
    private TextInputMethodHandler handler;

    public void setTextInputMethodHandler(TextInputMethodHandler handler) {
        this.handler = handler;
    }

    public interface TextInputMethodHandler {
    }
}
