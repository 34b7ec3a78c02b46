package com.dralabex.map.webview.event;

/** EventBus payload: a chat image to open. */
public class OpenChattingImageEvent {
    private final String imageUrl;

    public OpenChattingImageEvent(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
