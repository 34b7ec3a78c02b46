/*
 * Singleton holding login identifiers: init(Context) creates it, and getInstance returns null
 * before that. The unique id and token live in a private SharedPreferences file named "account"
 * and are written with commit, which blocks and reports success. saveToFile separately writes both
 * values as RSA-encrypted JSON to the login token path, and logout removes both that file and the
 * preferences.
 */
package com.dralabex.account.login.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.wireless.security.jaq.SecurityVerification;
import com.dralabex.account.login.utils.AppDirUtils;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.security.RSAUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {

    private static AccountManager sInstance;

    private static final String TAG = "AccountManager";
    private SharedPreferences mPreferences;

    /**
     * Encoded public key text that saveToFile parses with RSAUtils.loadPublicKey; only encryption
     * happens in this class.
     */
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDsGl86OVsb6K7h6rQqPb3FN/O5\n" +
            "jIKDqTB9wgT1oXS0eMtr1VTSA1EJWPmsHjZMkXK73gYc+AAHGqtGN2gOZwZAAccS\n" +
            "TBpMpDCJl7A0pQFOQESym049Yhs46l2OHjGEkmUxk1V4VkpYsUoXG84IbOrcUjZA\n" +
            "0G6m/y85kVsLfxNXTwIDAQAB";

    private static final String ACCOUNT = "account";

    private static final String UNIQUE_ID = "unique_id";

    private static final String TOKEN = "token";

    /**
     * Held for other code to fetch; nothing in this class uses it.
     */
    private SecurityVerification mSecurityVerification;

    public void setSecurityVerification( SecurityVerification securityVerification ){
        mSecurityVerification = securityVerification;
    }
    public SecurityVerification getSecurityVerification(){
        return mSecurityVerification;
    }
    public static AccountManager getInstance() {
        return sInstance;
    }

    /**
     * Calling init again replaces the instance, and the new one opens the same preferences file.
     */
    public static void init(Context context) {
        sInstance = new AccountManager(context);
    }

    private AccountManager(Context context) {
        mPreferences = context.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
    }

    public boolean saveUniqueId(String uniqueId) {
        return mPreferences.edit().putString(UNIQUE_ID, uniqueId).commit();
    }

    public String getUniqueId() {
        // Both getters return an empty string when nothing is stored or after logout.
        return mPreferences.getString(UNIQUE_ID, "");
    }

    public boolean saveToken(String token) {
        return mPreferences.edit().putString(TOKEN, token).commit();
    }

    public String getToken() {
        return mPreferences.getString(TOKEN, "");
    }

    /**
     * The file is deleted first and the delete result is ignored; the return value reflects only
     * whether clearing every preference key was committed.
     */
    public boolean logout() {
        // delete account string file.
        final File tokenFile = new File(AppDirUtils.getLoginTokenPath());
        if (tokenFile.exists()) {
            tokenFile.delete();
        }
        return mPreferences.edit().clear().commit();
    }

    /**
     * A failure while loading the key, building the JSON or encrypting is logged and returns
     * without touching the file. Otherwise the file is overwritten, not appended, with the raw
     * encrypted bytes.
     */
    public void saveToFile(String token, String unique_id) {
        // 公钥加密
        PublicKey pubKey;
        try {
            pubKey = RSAUtils.loadPublicKey(PUBLIC_KEY);
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
            return;
        }
        JSONObject accountJson = new JSONObject();
        try {
            accountJson.put("token", token);
            accountJson.put("unique_id", unique_id);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
            return;
        }
        LogUtils.d(TAG, "to encry data");
        byte[] result = RSAUtils.encryptData(accountJson.toString().getBytes(), pubKey, RSAUtils.RSA);
        if (result == null) {
            LogUtils.d(TAG, "encryptData null");
            return;
        }
        FileOutputStream fos = null;
        File tokenFile = new File(AppDirUtils.getLoginTokenPath());
        try {
            fos = new FileOutputStream(tokenFile);
            fos.write(result);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "FileNotFoundException : ", e);
        } catch (IOException e) {
            LogUtils.e(TAG, "IOException : ", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "IOException : ", e);
                }
            }
        }
    }
}
