/*
 * Holds one dialing region, either parsed from JSON by Gson or built with the constructor, and
 * works out the index heading it is listed under. getPinyin fills in the pinyin lazily from the
 * Chinese name, and both getSection and getSection2 build on it. A Latin initial becomes an
 * upper-case letter heading, the common group keeps its own label, and anything else falls under
 * "#".
 */
package com.dralabex.account.login.phoneCode;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dralabex.account.login.utils.PinyinUtils;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * 名称：PhoneCode
 */
public class PhoneCode implements Serializable, Cloneable {
    public static final String SECTION_COMMON = "常用";

    private String cnName;// 中文名
    private String enName;// 英文名
    private String group; // 分组别
    private String pinyin;//中文昵称拼音
    @SerializedName("value")
    private String abbreviation; //地区缩写
    @SerializedName("mobileCode")
    private String code; //地区手机区号
    @SerializedName("RE")
    private String regular; //地区区号正则表达式
    @SerializedName("changyong")
    private String isFrequentlyUsed; //是否是常用

    //所在组别
    private String section;

    /**
     * Leaves isFrequentlyUsed and section unset, so isFrequentlyUsed() is false and the section is
     * derived from the pinyin on first request.
     */
    public PhoneCode(String cnName, String enName, String group, String pinyin, String abbreviation, String code, String regular) {
        this.cnName = cnName;
        this.enName = enName;
        this.group = group;
        this.pinyin = pinyin;
        this.abbreviation = abbreviation;
        this.code = code;
        this.regular = regular;
    }

    /**
     * Object.clone copies each field reference; because the class implements Cloneable, the catch
     * branch is not reached and the result is never null.
     */
    @Override
    public PhoneCode clone() {
        PhoneCode phoneCode = null;
        try {
            phoneCode = (PhoneCode) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return phoneCode;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getPinyin() {
        // Converts cnName once and caches it in the field; when both are empty, the original empty
        // or null pinyin is returned.
        if (TextUtils.isEmpty(pinyin) && !TextUtils.isEmpty(cnName)) {
            pinyin = PinyinUtils.ccs2Pinyin(cnName);
        }
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRegular() {
        return regular;
    }

    public void setRegular(String regular) {
        this.regular = regular;
    }

    public boolean isFrequentlyUsed() {
        // Only the string "1" counts as frequently used; null, "0" or any other value gives false.
        return "1".equals(isFrequentlyUsed);
    }

    public void setIsFrequentlyUsed(boolean isFrequentlyUsed) {
        this.isFrequentlyUsed = isFrequentlyUsed ? "1" : "0";
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Unlike getSection, this computes the heading on every call without storing it, and returns
     * the whole pinyin whenever it starts with 常. For example, pinyin "beijing" gives "B", while
     * "常用xyz" is returned unchanged.
     */
    public CharSequence getSection2() {
        if (!TextUtils.isEmpty(this.section)) {
            return this.section;
        }

        String pinyin = getPinyin();
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }

        CharSequence subPinyin = pinyin.subSequence(0, 1);
        //如果开头不是字母，则是“#”
        String regex = "[a-zA-Z]";
        if (Pattern.compile(regex).matcher(subPinyin).matches()) {
            return subPinyin.toString().toUpperCase();
        }
        if (TextUtils.equals(subPinyin, "常")) {
            return pinyin;
        }
        return "#";
    }

    /**
     * A letter heading, or "#" for empty pinyin, is stored in section so later calls skip the
     * work. A non-letter initial is not stored: pinyin exactly equal to "常用" returns itself,
     * anything else returns "#", and both are recomputed on each call. For example, "aodaliya"
     * sets section to "A".
     */
    public CharSequence getSection() {
        if (TextUtils.isEmpty(this.section)) {
            String pinyin = getPinyin();
            if (TextUtils.isEmpty(pinyin)) {
                this.section = "#";
            } else {
                CharSequence subPinyin = pinyin.subSequence(0, 1);
                String regex = "[a-zA-Z]";
                if (Pattern.compile(regex).matcher(subPinyin).matches()) {
                    this.section = subPinyin.toString().toUpperCase();
                } else {
                    if (TextUtils.equals(SECTION_COMMON, pinyin)) {
                        return pinyin;
                    }
                    return "#";
                }
            }
        }
        return this.section;

    }
}
