/* Stand-in for UMeng share's platform enum (com.umeng.socialize.bean.SHARE_MEDIA): the platforms the code names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("wxsession"), WEIXIN_CIRCLE("wxtimeline"), SINA("sina"), QQ("qq"), QZONE("qzone"),
    FACEBOOK("facebook"), TWITTER("twitter"), INSTAGRAM("instagram"), PINTEREST("pinterest");

    private final String name;

    SHARE_MEDIA(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
