/*
 * Gson model of the server's risk control switch: which check to show, as one of the SWITCH_TYPE
 * codes, plus the session id and risk token that come with it.
 */
package com.dralabex.account.login.security;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 名称：ZZCSecuritySwitch
 */
public class ZZCSecuritySwitch implements Serializable {
    public static final String SWITCH_TYPE_NO = "99";//不显示任何风控
    public static final String SWITCH_TYPE_GRAPHIC_CAPTCHA = "1";//图形验证码
    public static final String SWITCH_TYPE_ALI_JAQ = "3";//阿里极安全

    /**
     * A source-only marker with no value list; it names the expected codes without checking them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SwitchType {}

    /**
     * Mapped from the JSON key "switch", which cannot be used as a field name because it is a Java
     * keyword.
     */
    @SerializedName("switch")
    private String switchType;
    @SerializedName("csessionid")
    private String sessionId;
    @SerializedName("risktoken")
    private String riskToken;

    public String getSwitchType() {
        return switchType;
    }

    public void setSwitchType(String switchType) {
        this.switchType = switchType;
    }

    public String getRiskToken() {
        return riskToken;
    }

    public void setRiskToken(String riskToken) {
        this.riskToken = riskToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
