/*
 * Plain data object for one chat group: region id and name, map names, state name, and whether it
 * is the current channel. Each field is read and written through accessors with no checks.
 */
package com.dralabex.map.webview.chat;

/**
 * 聊天组数据对象
 */
public class ChatGroup {

    private int mRegionID;

    private String mRegionCn;

    private String mMapNameCallback;

    /**
     * Starts false, so a new group is not the current channel until setCurrentChannel(true) is
     * called.
     */
    private boolean mIsCurrentChannel = false;

    private String mMapName;

    private String mStateCn;

    public String getmMapNameCallback() {
        return mMapNameCallback;
    }

    public void setmMapNameCallback(String mapNameCallback) {
        mMapNameCallback = mapNameCallback;
    }

    public int getRegionID() {
        return mRegionID;
    }

    public void setRegionID(int regionID) {
        mRegionID = regionID;
    }

    public String getRegionCn() {
        return mRegionCn;
    }

    public void setRegionCn(String regionCn) {
        mRegionCn = regionCn;
    }

    public boolean isCurrentChannel() {
        return mIsCurrentChannel;
    }

    public void setCurrentChannel(boolean currentChannel) {
        mIsCurrentChannel = currentChannel;
    }

    public String getMapName() {
        return mMapName;
    }

    public void setMapName(String mapName) {
        mMapName = mapName;
    }

    public String getStateCn() {
        return mStateCn;
    }

    public void setStateCn(String stateCn) {
        mStateCn = stateCn;
    }
}
