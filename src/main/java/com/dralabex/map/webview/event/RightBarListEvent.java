package com.dralabex.map.webview.event;

/** EventBus payload: the page's right-bar menu entries (JSON list). */
public class RightBarListEvent {
    private final String rightBarList;

    public RightBarListEvent(String rightBarList) {
        this.rightBarList = rightBarList;
    }

    public String getRightBarList() {
        return rightBarList;
    }
}
