/*
 * Carries one ChatMsgInfo from poster to subscribers. The reference is fixed at construction and
 * may be null.
 */
package com.dralabex.map.webview.event;

import com.dralabex.map.webview.chat.ChatMsgInfo;

/** EventBus payload: the last chat message. */
public class GetLastChatMsgEvent {
    private final ChatMsgInfo chatMsgInfo;

    public GetLastChatMsgEvent(ChatMsgInfo chatMsgInfo) {
        this.chatMsgInfo = chatMsgInfo;
    }

    public ChatMsgInfo getChatMsgInfo() {
        return chatMsgInfo;
    }
}
