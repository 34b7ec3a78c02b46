/*
 * Serializable holder that pairs a long native id with an image's content carried as a string,
 * exposed through plain getters and setters.
 */
package com.dralabex.map.webview.bean;

import java.io.Serializable;

public class UpdateImgNativeInfo implements Serializable {

    private long nativeId;
    private String byteString;

    public long getNativeId() {
        return nativeId;
    }

    public void setNativeId(long nativeId) {
        this.nativeId = nativeId;
    }

    public String getByteString() {
        return byteString;
    }

    public void setByteString(String byteString) {
        this.byteString = byteString;
    }
}
