package com.dralabex.map.webview.event;

/** EventBus payload: the time of the last chat message. */
public class UpdateChatMsgTimeEvent {
    private final String time;

    public UpdateChatMsgTimeEvent(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
