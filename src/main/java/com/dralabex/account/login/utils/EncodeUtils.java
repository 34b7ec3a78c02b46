/*
 * Base64 helper that encodes bytes to a single line, because NO_WRAP omits line breaks.
 */
package com.dralabex.account.login.utils;

import android.util.Base64;

public final class EncodeUtils {
    private EncodeUtils() {
    }

    public static String base64Encode2String(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }
}
