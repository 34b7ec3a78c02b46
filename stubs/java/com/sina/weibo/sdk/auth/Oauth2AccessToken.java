/* Stand-in for the Sina Weibo SDK's access token (com.sina.weibo.sdk.auth.Oauth2AccessToken): token, uid, expiry. */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String token;
    private final String uid;
    private final long expiresTime;

    /** @param expiresIn seconds from now */
    public Oauth2AccessToken(String token, String uid, long expiresIn) {
        this.token = token;
        this.uid = uid;
        this.expiresTime = System.currentTimeMillis() + expiresIn * 1000L;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return token != null && !token.isEmpty() && System.currentTimeMillis() < expiresTime;
    }
}
