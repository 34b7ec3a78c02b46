/* Stand-in for Flutter's TextInputPlugin: a FlutterView's link to the engine's text-input channel. */
package io.flutter.plugin.editing;

import android.view.View;

import io.flutter.embedding.engine.systemchannels.TextInputChannel;

public class TextInputPlugin {
    private final View view;
    private final TextInputChannel textInputChannel;

    public TextInputPlugin(View view, TextInputChannel textInputChannel) {
        this.view = view;
        this.textInputChannel = textInputChannel;
        textInputChannel.setTextInputMethodHandler(new TextInputChannel.TextInputMethodHandler() {
        });
    }
}
