/*
 * Orders PhoneCode entries by only the first character of their pinyin, so two entries with the
 * same initial compare as equal.
 */
package com.dralabex.account.login.phoneCode;

import java.util.Comparator;

/**
 * 名称：AZComparator
 * 描述：把汉字转化为拼音，重写compare 按照拼音的首字母比较排序
 */
public class AZComparator implements Comparator<PhoneCode> {

    @Override
    public int compare(PhoneCode pc1, PhoneCode pc2) {
        String pinyin1 = pc1.getPinyin().substring(0, 1);
        String pinyin2 = pc2.getPinyin().substring(0, 1);
        return pinyin1.compareTo(pinyin2);
    }
}
