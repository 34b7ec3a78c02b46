package com.dralabex.map.webview.event;

/** EventBus payload: asks for the chat history of a region. */
public class GetIMHistoryEvent {
    private final String regionId;

    public GetIMHistoryEvent(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionId() {
        return regionId;
    }
}
