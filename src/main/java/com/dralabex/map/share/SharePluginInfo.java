/*
 * Holds one entry of the share menu: its icon resource, label text, platform code, Umeng
 * SHARE_MEDIA, a short string key and an optional image file. It only has plain getters and
 * setters, with no checks.
 */
package com.dralabex.map.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

public class SharePluginInfo {

    private int drawableId;

    private String text;
    /**
     * A short key such as "wxsession" or "copy"; UMCordovaShareUtil maps these same names back to
     * menu codes.
     */
    private String returnValue;
    private SHARE_MEDIA share_media;
    /**
     * Set to the same ShareBottomMenu constant that addSharePlatform switched on.
     */
    private int shareFlag;

    //你可以在这里自定义更多的信息，比如热度等
    public int getShareFlag() {
        return shareFlag;
    }

    public void setShareFlag(int shareFlag) {
        this.shareFlag = shareFlag;
    }

    public SHARE_MEDIA getShare_media() {
        return share_media;
    }

    public void setShare_media(SHARE_MEDIA share_media) {
        this.share_media = share_media;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }

    public File getShareImageFile() {
        return shareImageFile;
    }

    public void setShareImageFile(File shareImageFile) {
        this.shareImageFile = shareImageFile;
    }

    private  File shareImageFile;
}
