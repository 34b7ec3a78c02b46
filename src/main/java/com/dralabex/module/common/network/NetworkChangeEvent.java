/*
 * Carries an integer network type where 0 means no network, 1 is Wi-Fi, and 2, 3 and 4 all count
 * as mobile.
 */
package com.dralabex.module.common.network;

public class NetworkChangeEvent {

    private int mType;

    public NetworkChangeEvent(int pType) {
        mType = pType;
    }

    public int getType() {
        return mType;
    }

    public void setType(int pType) {
        mType = pType;
    }

    public boolean isWifiNetwork() {
        return mType == 1;
    }

    public boolean isMobileNetwork() {
        return mType == 2 || mType == 3 || mType == 4;
    }

    public boolean isNoNetwork() {
        return mType == 0;
    }
}
