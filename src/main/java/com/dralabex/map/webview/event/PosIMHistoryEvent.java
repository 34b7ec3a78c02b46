package com.dralabex.map.webview.event;

/** EventBus payload: the chat history read from storage. */
public class PosIMHistoryEvent {
    private final String history;

    public PosIMHistoryEvent(String history) {
        this.history = history;
    }

    public String getHistory() {
        return history;
    }
}
