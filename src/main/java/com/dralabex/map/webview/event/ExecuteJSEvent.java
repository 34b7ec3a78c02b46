package com.dralabex.map.webview.event;

/** EventBus payload: a script for the web view to run. */
public class ExecuteJSEvent {
    private final String js;

    public ExecuteJSEvent(String js) {
        this.js = js;
    }

    public String getJs() {
        return js;
    }
}
