package com.dralabex.module.common.security;

/**
 * Base64 decoding that skips line breaks, as in PEM key text.
 */
public class Base64Utils {

    public static byte[] decode(String base64) {
        return java.util.Base64.getMimeDecoder().decode(base64);
    }
}
