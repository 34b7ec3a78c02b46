package com.dralabex.map.webview.event;

/** EventBus payload: the question patterns the chat page sends. */
public class QuestionSearchEvent {
    private final String patternString;

    public QuestionSearchEvent(String patternString) {
        this.patternString = patternString;
    }

    public String getPatternString() {
        return patternString;
    }
}
