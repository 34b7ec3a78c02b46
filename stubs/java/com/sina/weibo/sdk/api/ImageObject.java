/* Stand-in for the Sina Weibo SDK's image message part (com.sina.weibo.sdk.api.ImageObject): keeps the bitmap. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
