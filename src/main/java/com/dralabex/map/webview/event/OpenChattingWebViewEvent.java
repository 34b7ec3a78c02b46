package com.dralabex.map.webview.event;

/** EventBus payload: a chat link to open. */
public class OpenChattingWebViewEvent {
    private final String link;

    public OpenChattingWebViewEvent(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
