package com.dralabex.account.login.utils;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

public final class PinyinUtils {
    private static Transliterator sHanToLatin;

    private PinyinUtils() {
    }

    /**
     * Chinese characters to toneless lower-case pinyin (other characters are kept), through the
     * platform's ICU; the text itself where that is not available.
     */
    public static synchronized String ccs2Pinyin(String ccs) {
        if (ccs == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return ccs;
        }
        try {
            if (sHanToLatin == null) {
                sHanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return sHanToLatin.transliterate(ccs).replace(" ", "").toLowerCase(Locale.ROOT);
        } catch (RuntimeException e) {
            return ccs;
        }
    }
}
