/*
 * Carries the server's risk check result: session id, risk tokens, the decided risk level and a
 * captcha JSON string. The captcha's client info and type are read lazily from checkData by
 * parserCheckData when first requested. getCaptchaType then maps the parsed number to the Alibaba
 * verification SDK's VerifyType.
 */
package com.dralabex.account.login.security;

import android.text.TextUtils;

import com.alibaba.verificationsdk.ui.VerifyType;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 名称：ZZCSecurityInfo
 * 描述：用户风险检测完成后服务端触返回的实体类
 */
public class ZZCSecurityInfo implements Serializable {
    public static final String RISK_LEVEL_NO = "0";//无风险
    public static final String RISK_LEVEL_HIGH = "1"; //高风险
    public static final String RISK_LEVEL_MIDDLE = "2"; //中风险

    /**
     * A source-only marker with no value list, so it documents riskLevel without restricting it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RiskLevel{}

    @SerializedName("csessionid")
    private String sessionId;
    @SerializedName("risktoken")
    private String riskToken;
    private String wtoken;

    @SerializedName("captcha_check_data")
    private String checkData; //json字符串

    @SerializedName("FnalDecision")
    private @RiskLevel String riskLevel;

    /**
     * Both stay empty or 0 until parserCheckData fills them, and a captchaType of 0 is taken to
     * mean not parsed yet.
     */
    private String captchaClientNeedInfo;
    private int captchaType;
    public String getWtoken() {
        return wtoken;
    }

    public void setWtoken(String wtoken) {
        this.wtoken = wtoken;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(String riskLevel) {
        this.riskLevel = riskLevel;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCheckData() {
        return checkData;
    }

    public void setCheckData(String checkData) {
        this.checkData = checkData;
    }

    public String getCaptchaClientNeedInfo() {
        // If parsing fails or the key is absent, the field stays empty and every later call parses
        // again.
        if (TextUtils.isEmpty(captchaClientNeedInfo)) {
            parserCheckData();
        }
        return captchaClientNeedInfo;
    }

    public VerifyType getCaptchaType() {
        // After parsing, the number is compared with each VerifyType's getValue(); if none
        // matches, NOCAPTCHA is returned.
        if (captchaType == 0) {
            parserCheckData();
        }

        VerifyType[] types = VerifyType.values();

        for (int i = 0; i < types.length; i++) {
            VerifyType type = types[i];
            if (type.getValue() == captchaType) {
                return type;
            }
        }
        return VerifyType.NOCAPTCHA;
    }

    /**
     * 解析checkData中的captchaClientNeedInfo和captchaType
     */
    private void parserCheckData() {
        // Null or empty checkData leaves both fields as they are.
        if (!TextUtils.isEmpty(checkData)) {
            try {
                // For example, {"captchaClientNeedInfo":"x","captchaType":2} sets "x" and 2. A
                // missing or non-primitive captchaClientNeedInfo throws before captchaType is
                // read, so the catch leaves captchaType unset.
                JsonElement jsonElement = new JsonParser().parse(checkData);
                captchaClientNeedInfo = jsonElement.getAsJsonObject().getAsJsonPrimitive("captchaClientNeedInfo").getAsString();
                captchaType = jsonElement.getAsJsonObject().getAsJsonPrimitive("captchaType").getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public String getRiskToken() {
        return riskToken;
    }

    public void setRiskToken(String riskToken) {
        this.riskToken = riskToken;
    }
}
