package com.dralabex.map.webview.chat;

/** The last chat message (Gson bean from the chat bridge's JSON). */
public class ChatMsgInfo {
    private String content;
    private String timeText;

    public String getContent() {
        return content;
    }

    public String getTimeText() {
        return timeText;
    }
}
