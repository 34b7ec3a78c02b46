package com.dralabex.map.webview.event;

/** EventBus signal without payload. */
public class OpenChatWebVIewEvent {
}
