package com.dralabex.map.webview.event;

/** EventBus payload: whether the chat input is shown. */
public class VisibilityEvent {
    private final boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
