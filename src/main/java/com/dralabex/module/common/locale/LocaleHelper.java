/*
 * Reports the app's current locale as a hyphenated tag and checks whether it is Chinese or
 * English. getLanguageTag takes the first configured locale, toLanguageTag formats it for the
 * running API level, and isZH and isEN test a lowercase prefix of the result. Both checks answer
 * false whenever no tag is available.
 */
package com.dralabex.module.common.locale;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.dralabex.module.common.LibCommonCtx;

import java.util.Locale;

/**
 * Language Util which does normalization of Locale strings
 */
// 本地语言 多语言设置
public class LocaleHelper {

    /**
     * Returns locale string for current locale in the format (en-US, zh-CN, etc.)
     */
    public static String getLanguageTag() {

        Context context = LibCommonCtx.getInstanceApp();
        if (context == null) return null;

        Locale locale;
        // Only the first entry of the API 24 locale list is used.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList locales = context.getResources().getConfiguration().getLocales();
            if (!locales.isEmpty()) {
                locale = locales.get(0);
            } else {
                locale = null;
            }
        } else {
            locale = context.getResources().getConfiguration().locale;
        }

        return locale != null ? toLanguageTag(locale) : null;
    }

    private static String toLanguageTag(final Locale locale) {
        // API 21 and later give a full tag that can carry a script, e.g. zh-Hans-CN; older builds
        // join only language and country, as en-US, or en alone.
        if (Build.VERSION.SDK_INT >= 21) {
            return locale.toLanguageTag();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(locale.getLanguage());
            if (!TextUtils.isEmpty(locale.getCountry())) {
                builder.append("-");
                builder.append(locale.getCountry());
            }
            return builder.toString();
        }
    }

    public static boolean isZH() {
        String languageTag = getLanguageTag();
        if (TextUtils.isEmpty(languageTag)) {
            return false;
        }
        // The hyphen is part of the prefix, so a bare zh tag returns false while zh-Hant-TW
        // returns true.
        return languageTag.toLowerCase().indexOf("zh-") == 0;
    }

    public static boolean isEN() {
        String languageTag = getLanguageTag();
        if (TextUtils.isEmpty(languageTag)) {
            return false;
        }
        return languageTag.toLowerCase().indexOf("en-") == 0;
    }
}
