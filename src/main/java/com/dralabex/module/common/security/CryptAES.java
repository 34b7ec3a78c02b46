package com.dralabex.module.common.security;

import android.util.Base64;

import com.dralabex.module.common.log.LogUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request parameters: AES/CBC/PKCS5Padding with the IV "supermap0request" (the scheme of
 * supermap.framework.AES), Base64 without line breaks. The key is a setting, the system property
 * "crypt.aes.key" (16, 24 or 32 bytes); the server decrypts with the same key.
 */
public class CryptAES {

    private static final String TAG = "CryptAES";
    private static final String KEY_PROPERTY = "crypt.aes.key";
    private static final String CIPHER_MODE_PADDING = "AES/CBC/PKCS5Padding";
    private static final String AES_IV = "supermap0request";

    /** The Base64 cipher text of the UTF-8 text, or "" when no key is set or it fails. */
    public static String endoceAes(String text) {
        String key = System.getProperty(KEY_PROPERTY);
        if (key == null || key.isEmpty() || text == null) {
            LogUtils.e(TAG, "no key (" + KEY_PROPERTY + ") or no text to encrypt");
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_MODE_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e(TAG, "encrypt", e);
            return "";
        }
    }

    /** endoceAes, URL-encoded for a form body value. */
    public static String endoceAesForPost(String text) {
        try {
            return URLEncoder.encode(endoceAes(text), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
