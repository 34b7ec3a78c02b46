/*
 * Serializable holder that pairs a long native id with a string image id, both set and read
 * through plain accessors.
 */
package com.dralabex.map.webview.bean;

import java.io.Serializable;

public class UpdateImgResponseInfo implements Serializable {

    private long nativeId;
    private String imgId;

    public long getNativeId() {
        return nativeId;
    }

    public void setNativeId(long nativeId) {
        this.nativeId = nativeId;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }
}
