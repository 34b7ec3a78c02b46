package com.dralabex.map.webview.interfaces;

/** Told when the web view's page has finished loading. */
public interface LoadingFinishInterface {

    void onFinish();
}
