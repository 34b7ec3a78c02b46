package com.dralabex.map.webview.event;

/** EventBus payload: whether the user is logged in, for the chat page's input bar. */
public class ChatLoginEvents {
    private final boolean logined;

    public ChatLoginEvents(boolean logined) {
        this.logined = logined;
    }

    public boolean isLogined() {
        return logined;
    }
}
