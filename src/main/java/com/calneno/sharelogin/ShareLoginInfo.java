/*
 * Holds a login token and a unique id and carries them across processes as a Parcelable, which is
 * how ILoginShareService returns them. Fields are written and read in the same order, token then
 * uniqueId. The Parcel constructor and writeToParcel must change together, or the two values swap
 * on arrival.
 */
package com.calneno.sharelogin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  Parcelable Object
 */
public class ShareLoginInfo implements Parcelable {
    private String token;       // 登录token
    private String uniqueId;    // 唯一id

    public ShareLoginInfo(String token, String uniqueId) {
        this.token = token;
        this.uniqueId = uniqueId;
    }

    protected ShareLoginInfo(Parcel in) {
        this.token = in.readString();
        this.uniqueId = in.readString();
    }

    // ------------------------------------------ Parcelable ------------------------------------------
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
        dest.writeString(this.uniqueId);
    }

    @Override public int describeContents() {
        // No file descriptors are stored, so no special content flags are reported.
        return 0;
    }

    /**
     * Required by Parcelable; the Proxy in ILoginShareService calls createFromParcel on it to
     * rebuild the reply after the presence flag.
     */
    public static final Parcelable.Creator<ShareLoginInfo> CREATOR = new Parcelable.Creator<ShareLoginInfo>() {
        @Override public ShareLoginInfo createFromParcel(Parcel source) {
            return new ShareLoginInfo(source);
        }

        @Override public ShareLoginInfo[] newArray(int size) {
            return new ShareLoginInfo[size];
        }
    };

    // ------------------------------------------ access function ------------------------------------------
    public String getToken() {
        return token;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
