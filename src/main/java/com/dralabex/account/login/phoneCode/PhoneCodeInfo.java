/*
 * Wraps the remote phone code data: the full region map, the common-region map and a unikey. Two
 * instances are equal when the first has a non-empty unikey that matches the other's; otherwise
 * equality and hashing fall back to object identity.
 */
package com.dralabex.account.login.phoneCode;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 名称：PhoneCodeInfo
 * 描述：从远程获取的手机区号信息
 */
public class PhoneCodeInfo implements Serializable {

    private String unikey;
    @SerializedName("list")
    private HashMap<String, PhoneCode> mPhoneCodes;
    @SerializedName("common_list")
    private HashMap<String, PhoneCode> mCommonPhoneCodes;

    public String getUnikey() {
        return unikey;
    }

    public void setUnikey(String unikey) {
        this.unikey = unikey;
    }

    public HashMap<String, PhoneCode> getPhoneCodes() {
        return mPhoneCodes;
    }

    public void setPhoneCodes(HashMap<String, PhoneCode> phoneCodes) {
        mPhoneCodes = phoneCodes;
    }

    public HashMap<String, PhoneCode> getCommonPhoneCodes() {
        return mCommonPhoneCodes;
    }

    public void setCommonPhoneCodes(HashMap<String, PhoneCode> commonPhoneCodes) {
        mCommonPhoneCodes = commonPhoneCodes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }
        // When this side's unikey is empty, only the same instance is equal, even if the other
        // object has a unikey.
        if (!TextUtils.isEmpty(getUnikey())) {
            return TextUtils.equals(getUnikey(), ((PhoneCodeInfo) obj).getUnikey());
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(getUnikey())) {
            // Kept consistent with equals, so equal unikeys give equal hashes; for example, a
            // unikey whose String hash is 10 yields 66.
            return getUnikey().hashCode() * 6 + 6;
        }
        return super.hashCode();
    }
}
