/*
 * Holds what one share should carry (a web URL, a title, text and a photo given either as a URL or
 * as raw bytes) and leaves the posting itself to subclasses through share(). Each setter returns
 * this, so values can be chained before share() is called.
 */
package com.dralabex.map.share.independent;

import android.content.Context;

public abstract class ShareBase {

    Context mContext;
    String mShareWebUrl;
    String mTitle;
    String mShareContent;
    String mPhotoUrl;
    byte[] mPhotoByte;

    public ShareBase(Context ctx){
        mContext = ctx;
    }
    public ShareBase setShareWebUrl(String shareWebUrl){
        mShareWebUrl = shareWebUrl;
        return this;
    }
    public ShareBase setTitle(String title){
        mTitle = title;
        return this;
    }
    public ShareBase setShareContent(String shareContent){
        mShareContent = shareContent;
        return this;
    }
    /**
     * The two setPhoto overloads fill separate fields, and neither clears the other, so a subclass
     * decides which one wins when both are set.
     */
    public ShareBase setPhoto(byte[] photoUrl){
        mPhotoByte = photoUrl;
        return this;
    }
    public ShareBase setPhoto(String photoUrl){
        mPhotoUrl = photoUrl;
        return this;
    }
    public abstract void share();
}
