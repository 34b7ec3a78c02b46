package com.dralabex.module.common.security;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA工具类。提供加载密钥，加密，解密等方法。
 */
public final class RSAUtils {

    public static String RSA = "RSA";
    public static String RSA_ECB_PKCS1PADDING = "RSA/ECB/PKCS1Padding";

    //--------------------------------------------------------------------------
    // 公钥
    //--------------------------------------------------------------------------

    /**
     * 使用模和指数生成RSA公钥
     *
     * @param modulus  模
     * @param exponent 公钥指数
     */
    public static PublicKey getPublicKey(String modulus, String exponent) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Both strings are parsed as base-10 numbers; hex or Base64 input throws
        // NumberFormatException, which is not declared.
        BigInteger b1 = new BigInteger(modulus);
        BigInteger b2 = new BigInteger(exponent);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(b1, b2);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 使用X.509编码的公钥数据生成公钥
     *
     * @param publicKeyBytes 公钥数据
     */
    public static PublicKey getPublicKey(byte[] publicKeyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Expects X.509 SubjectPublicKeyInfo bytes, the body of a "PUBLIC KEY" PEM block.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePublic(x509KeySpec);
    }

    /**
     * 从字符串中加载公钥
     *
     * @param publicKeyStr 公钥数据字符串
     * @throws Exception 加载公钥时产生的异常
     */
    public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        try {
            byte[] buffer = Base64Utils.decode(publicKeyStr);
            return RSAUtils.getPublicKey(buffer);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法", e);
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法", e);
        } catch (NullPointerException e) {
            // A NullPointerException from decoding or parsing is reported as missing key data.
            throw new Exception("公钥数据为空", e);
        }
    }

    /**
     * 加密
     *
     * @param data 待加密数据
     * @param pk   公钥
     * @return byte[] 加密数据
     */
    public static byte[] encryptData(byte[] data, PublicKey pk) {
        // PKCS#1 padding, as decryptData's default expects; the bare name "RSA" would leave the
        // padding to the provider, which on Android is none.
        return encryptData(data, pk, RSA_ECB_PKCS1PADDING);
    }

    /**
     * 加密
     *
     * @param data   待加密数据
     * @param pk     公钥
     * @param option 如"RSA/ECB/PKCS1Padding"
     * @return byte[] 加密数据
     */
    public static byte[] encryptData(byte[] data, PublicKey pk, String option) {
        // Any failure, such as an unknown transformation, an unusable key or oversized data, is
        // caught and the method returns null, so callers must check for null.
        try {
            Cipher cipher = Cipher.getInstance(option);
            cipher.init(Cipher.ENCRYPT_MODE, pk);
            // One doFinal call handles one RSA block, so data must fit the key: with PKCS#1
            // padding at most the key size in bytes minus 11, e.g. 256 - 11 = 245 bytes for a
            // 2048-bit key.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //--------------------------------------------------------------------------
    // 私钥
    //--------------------------------------------------------------------------

    /**
     * 使用模和指数生成RSA私钥
     *
     * @param modulus  模
     * @param exponent 私钥指数
     */
    public static PrivateKey getPrivateKey(String modulus, String exponent)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        BigInteger b1 = new BigInteger(modulus);
        BigInteger b2 = new BigInteger(exponent);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(b1, b2);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * 使用PKCS#8编码的私钥数据生成RSA私钥
     *
     * @param privateKeyBytes 私钥数据
     */
    public static PrivateKey getPrivateKey(byte[] privateKeyBytes)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Expects PKCS#8 bytes; a PKCS#1 "RSA PRIVATE KEY" body is rejected with
        // InvalidKeySpecException.
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePrivate(pkcs8KeySpec);
    }

    /**
     * 从字符串中加载私钥
     * 加载时使用的是PKCS8EncodedKeySpec（PKCS#8编码的Key指令）。
     *
     * @param privateKeyStr 私钥数据字符串
     * @throws Exception 加载私钥时产生的异常
     */
    public static PrivateKey loadPrivateKey(String privateKeyStr) throws Exception {
        try {
            byte[] buffer = Base64Utils.decode(privateKeyStr);
            return getPrivateKey(buffer);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法", e);
        } catch (InvalidKeySpecException e) {
            throw new Exception("私钥非法", e);
        } catch (NullPointerException e) {
            throw new Exception("私钥数据为空", e);
        }
    }

    /**
     * 解密
     *
     * @param data 待解密数据
     * @param pk   私钥
     * @return byte[] 解密数据
     */
    public static byte[] decryptData(byte[] data, PrivateKey pk) {
        return decryptData(data, pk, RSA_ECB_PKCS1PADDING);
    }

    /**
     * 解密
     *
     * @param data   待解密数据
     * @param pk     私钥
     * @param option 如"RSA/ECB/PKCS1Padding"
     * @return byte[] 解密数据
     */
    public static byte[] decryptData(byte[] data, PrivateKey pk, String option) {
        // As in encryption, every failure ends in null, so a wrong key and corrupt ciphertext look
        // the same to the caller.
        try {
            Cipher cipher = Cipher.getInstance(option);
            cipher.init(Cipher.DECRYPT_MODE, pk);
            return cipher.doFinal(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    //--------------------------------------------------------------------------


    public static String readKeyFromAssets(Context context, String assetKeyName) throws IOException {
        InputStream is = context.getAssets().open(assetKeyName);
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String readLine = null;
        StringBuilder sb = new StringBuilder();
        // Blank lines and lines starting with '-' (the PEM header and footer) are dropped; the
        // remaining Base64 lines are joined with '\n'.
        try {
            while ((readLine = in.readLine()) != null) {
                // 去掉 ----- 解读 PEM 文件
                if (readLine.length() == 0 || readLine.charAt(0) == '-') {
                    continue;
                }
                sb.append(readLine);
                sb.append('\n');
            }
        } finally {
            in.close();
        }

        // Only the final newline is removed, e.g. lines "AB" and "CD" give "AB\nCD".
        int lastIndex = sb.lastIndexOf("\n");
        int len = sb.length();
        if (lastIndex == len - 1) {
            sb.deleteCharAt(lastIndex);
        }
        return sb.toString();
    }


}
