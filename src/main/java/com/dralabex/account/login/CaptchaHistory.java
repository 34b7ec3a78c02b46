/*
 * Holds the phone, captcha type, session and risk tokens, and countdown state of the last captcha
 * request, stored as one Gson JSON string in AppSp under a single key. save writes the JSON from
 * toString, or removes the key when given null. get reads it back and yields null when nothing is
 * stored or the JSON cannot be parsed.
 */
package com.dralabex.account.login;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dralabex.module.common.sharepreference.AppSp;

import java.io.Serializable;

public class CaptchaHistory implements Serializable {

    private final static String PARAM_SEND_CAPTCHA_COUNTDOWN="send_captcha_countdown";
    public String phone;
    public String type;
    public String sessionID;
    public String riskToken;
    public long timestamp;
    public long countdown;

    public String wxInfo;

    /**
     * Note the parameter order: countdown comes before timestamp.
     */
    public CaptchaHistory(String phone,String type,String sessionID,String riskToken,long countdown,long timestamp){
        this.phone=phone;
        this.type=type;
        this.sessionID=sessionID;
        this.riskToken=riskToken;
        this.timestamp=timestamp;
        this.countdown=countdown;
    }

    public String getWxInfo() {
        return wxInfo;
    }

    public void setWxInfo(String info) {
        this.wxInfo = info;
    }

    /**
     * save relies on this JSON form, so changing toString changes what is persisted.
     */
    @Override
    public String toString(){
        return new Gson().toJson(this);
    }


    public static CaptchaHistory get(){
        String json= AppSp.getString(PARAM_SEND_CAPTCHA_COUNTDOWN,null);
        if(TextUtils.isEmpty(json)){
            return null;
        }
        CaptchaHistory instance=null;
        try{
            instance=new Gson().fromJson(json,CaptchaHistory.class);
        }catch (Exception e){}
        return instance;
    }

    public static void save(CaptchaHistory ins){
        if(ins==null){
            AppSp.remove(PARAM_SEND_CAPTCHA_COUNTDOWN);
        }else{
            AppSp.putString(PARAM_SEND_CAPTCHA_COUNTDOWN,ins.toString());
        }
    }
}
