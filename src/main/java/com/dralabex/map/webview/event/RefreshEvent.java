package com.dralabex.map.webview.event;

/** EventBus payload: close the chat input panels (refresh) and/or scroll the chat to the bottom. */
public class RefreshEvent {
    private boolean refresh;
    private boolean toBottom;

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isToBottom() {
        return toBottom;
    }

    public void setToBottom(boolean toBottom) {
        this.toBottom = toBottom;
    }
}
