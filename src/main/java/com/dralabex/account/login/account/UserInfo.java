/*
 * Gson model holding a nickname and an icon URL string, both marked @Expose and exposed only
 * through getters; toString prints both fields.
 */
package com.dralabex.account.login.account;

import com.google.gson.annotations.Expose;

/**
 * User info of the EN account info answer.
 */
public class UserInfo {
    @Expose
    private String nickname;
    @Expose
    private String icon;

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "UserInfo{nickname='" + nickname + "', icon='" + icon + "'}";
    }
}
