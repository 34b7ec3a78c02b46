/*
 * Creates a device identifier once and keeps it in shared preferences under KEY_SP_UDID, so later
 * fetch calls return the same string. initUdid stores a value only when fetch returns empty. The
 * value is ANDROID_ID unless that is null, equals the rejected constant, or is shorter than 15
 * characters. with() keeps only the first context it is given, while the static methods take their
 * context from LibCommonCtx.
 */
package com.dralabex.module.common.security;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.sharepreference.AppSp;

import java.math.BigInteger;
import java.security.SecureRandom;

public class Udid {

    //SP key名称
    private final static String KEY_SP_UDID = "key_sp_udid";

    private static Udid sInstance = null;
    private Context mContext;

    private Udid(Context context) {
        mContext = context;
    }

    public static Udid with(Context context) {
        synchronized (Udid.class) {
            if (sInstance == null) {
                sInstance = new Udid(context);
            }
        }
        return sInstance;
    }
    /**
     * OpenUDID 方式生成设备标识
     */
    private static String generateOpenUdid() {
        Context context = LibCommonCtx.getInstanceApp();
        String sOpenUD = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // if ANDROID_ID is null, a known invalid value or too short, then
        // fall back to a random id
        if (sOpenUD == null || sOpenUD.equals("9774d56d682e549c") || sOpenUD.length() < 15) {
            // A random 64-bit number in hex; leading zeros are dropped, so the result can be
            // shorter than 16 characters.
            sOpenUD = new BigInteger(64, new SecureRandom()).toString(16);
        }
        return sOpenUD;
    }
    public static void initUdid() {
        if (TextUtils.isEmpty(fetch())) {
            AppSp.putString(KEY_SP_UDID, generateOpenUdid(), true);
        }
    }
    public static String fetch() {
        return AppSp.getString(KEY_SP_UDID,"");
    }
}
