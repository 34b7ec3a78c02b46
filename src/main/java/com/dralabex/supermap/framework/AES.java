/*
 * Provides AES in CBC mode with PKCS5 padding, using a fixed key and IV held by a lazily created
 * shared instance. encrypt returns the ciphertext as Base64 text. decrypt decodes Base64,
 * decrypts, and builds a String from the plaintext bytes in the platform default charset. The
 * private helpers create a new Cipher on each call, so calls share no cipher state. An encryption
 * failure yields null inside the helper, while a decryption failure throws IllegalStateException.
 */
package com.dralabex.supermap.framework;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    private static final String AES_IV = "supermap0request"; // 默认偏移量
    private static final String AES_KEY = "YOUR_AES_KEY_16B";  // 默认密钥
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance.
     */
    private static volatile AES instance;
    private final String CIPHER_MODE_PADDING = "AES/CBC/PKCS5Padding";
    private SecretKeySpec skForAES = null;
    private IvParameterSpec IV;

    public AES() {
        try {
            // AES takes a 16, 24 or 32 byte key; these 16 ASCII characters give 16 bytes, that is
            // AES-128, and skForAES stays null only if the charset lookup fails.
            byte[] keyBytes = AES_KEY.getBytes("ASCII");
            this.skForAES = new SecretKeySpec(keyBytes, "AES");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // CBC requires a 16-byte IV, and the 16-character IV string yields exactly that.
        byte[] ivParam = AES_IV.getBytes();
        this.IV = new IvParameterSpec(ivParam);

    }

    /**
     * 单例模式
     *
     * @return AES实例
     */
    public static AES getInstance() {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (AES.class) {
                if (instance == null) {
                    instance = new AES();
                }
            }
        }
        return instance;
    }

    /**
     * 加密方法
     *
     * @param content 要加密的数据
     * @return 加密后的base64字符串
     */
    public String encrypt(byte[] content) {
        byte[] encryptBytes = encrypt(CIPHER_MODE_PADDING, skForAES, IV, content);
        // Base64.DEFAULT wraps the output with line breaks every 76 characters and ends it with a
        // newline.
        return Base64.encodeToString(encryptBytes, Base64.DEFAULT);
    }

    /**
     * 解密方法
     *
     * @param base64Content 解密前的base64内容
     * @return 返回解密后的字符串
     */
    public String decrypt(String base64Content) {
        // DEFAULT decoding skips the line breaks that encrypt adds.
        byte[] content = Base64.decode(base64Content.getBytes(), Base64.DEFAULT);
        // If decryption fails, IllegalStateException from the helper reaches the caller before the
        // String is built.
        byte[] decryptBytes = decrypt(CIPHER_MODE_PADDING, skForAES, IV, content);
        return new String(Objects.requireNonNull(decryptBytes));
    }

    /**
     * 加密方法
     *
     * @param sKey         初始化密钥
     * @param sIv          偏移量
     * @param content      加密数据
     * @param modePadding 类型
     * @return 返回加密后的byte[]
     */
    private byte[] encrypt(String modePadding, SecretKey sKey, IvParameterSpec sIv, byte[] content) {
        try {
            // Any exception during setup or encryption is caught here, and null is returned to
            // encrypt(byte[]).
            Cipher cipher = Cipher.getInstance(modePadding);
            cipher.init(Cipher.ENCRYPT_MODE, sKey, sIv);
            return cipher.doFinal(content);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密方法
     *
     * @param modePadding 类型
     * @param sKey        初始化密钥
     * @param sIv         偏移量
     * @param content     要解密的数据
     * @return 解密后的byte[]
     */
    private byte[] decrypt(String modePadding, SecretKey sKey, IvParameterSpec sIv, byte[] content) {
        try {
            Cipher cipher = Cipher.getInstance(modePadding);
            cipher.init(Cipher.DECRYPT_MODE, sKey, sIv);
            return cipher.doFinal(content);
        } catch (Exception e) {
            // Unlike encryption, failures such as a wrong key, corrupt input or bad padding
            // propagate, with the cause attached.
            throw new IllegalStateException("AES decryption failed", e);
        }
    }
}
