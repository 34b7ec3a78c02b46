package com.dralabex.map.webview.interfaces;

/** The methods the web page calls on the "zentafen" JavaScript object. */
public interface JsInterface {

    void setMBrowserTitle(String title);

    void CustomServicePhone(String phoneNumber);

    void saveOrderPicture();
}
