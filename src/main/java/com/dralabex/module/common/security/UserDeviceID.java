/*
 * Derives device identifiers in several ways. initUdid and fetch work like those in Udid and use
 * the same preference key string, so each class reads what the other stored. getIMEI rebuilds a
 * UUID from Build field lengths and the ANDROID_ID hash on every call and stores nothing. getUdid
 * delegates to Udid and generates the id on first use. generateNewMuid computes an MD5 once and
 * caches it under KEY_UNIQUE_MUID; it hashes ANDROID_ID or, when that is empty or the rejected
 * constant, hardware digits plus random hex.
 */
package com.dralabex.module.common.security;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.sharepreference.AppSp;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.UUID;

/**
 * 设备唯一信息的提取器
 */
public class UserDeviceID {
    //MUID 的 SP key名称
    public static final String KEY_UNIQUE_MUID = "UserDeviceID_UNIQUE_MUID";

    private static UserDeviceID sInstance = null;
    //SP key名称
    private final static String KEY_SP_UDID = "key_sp_udid";
    // ANDROID_ID value treated as invalid
    public static final String MAGIC_ANDROID_ID = "9774d56d682e549c";
    private Context mContext;

    private UserDeviceID(Context context) {
        mContext = context;
    }

    /**
     * The lock makes concurrent first calls create a single instance; the context from the first
     * call is the one kept.
     */
    public static UserDeviceID with(Context context) {
        synchronized (UserDeviceID.class) {
            if (sInstance == null) {
                sInstance = new UserDeviceID(context);
            }
        }
        return sInstance;
    }

    /**
     * OpenUDID 方式生成设备标识
     */
    private static String generateOpenUdid() {
        Context context = LibCommonCtx.getInstanceApp();
        //OpenUDID 兼容 逻辑
        String sOpenUD = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // if ANDROID_ID is null, a known invalid value or too short, then
        // fall back to a random id
        if (sOpenUD == null || sOpenUD.equals(MAGIC_ANDROID_ID) || sOpenUD.length() < 15) {
            sOpenUD = new BigInteger(64, new SecureRandom()).toString(16);
        }
        return sOpenUD;
    }

    /**
     * Writes only when nothing is stored yet, so the first generated value persists, including one
     * already stored through Udid under the same key.
     */
    public static void initUdid() {
        if (TextUtils.isEmpty(fetch())) {
            AppSp.putString(KEY_SP_UDID, generateOpenUdid(), true);
        }
    }

    public static String fetch() {
        return AppSp.getString(KEY_SP_UDID, "");
    }
    public static String getIMEI() {
        Context instanceApp = LibCommonCtx.getInstanceApp();
        // Each Build field's length modulo 10 gives one decimal digit; for example, a BRAND of
        // "google" has length 6, giving 6, and a length of 12 would give 2.
        int m_szDevIDShort = Build.BOARD.length() % 10;
        int m_szDevIDShort2 = Build.BRAND.length() % 10;
        int m_szDevIDShort3 = Build.CPU_ABI.length() % 10;
        int m_szDevIDShort4 = Build.DEVICE.length() % 10;
        int m_szDevIDShort5 = Build.DISPLAY.length() % 10;
        int m_szDevIDShort6 = Build.HOST.length() % 10;
        int m_szDevIDShort7 = Build.ID.length() % 10;
        int m_szDevIDShort8 = Build.MANUFACTURER.length() % 10;
        int m_szDevIDShort9 = Build.MODEL.length() % 10;
        int m_szDevIDShort10 = Build.PRODUCT.length() % 10;
        int m_szDevIDShort11 = Build.TAGS.length() % 10;
        int m_szDevIDShort12 = Build.TYPE.length() % 10;
        int m_szDevIDShort13 = Build.USER.length() % 10; //13 位
        int m_szDevIDShort14 = Build.SERIAL.length() % 10;
        // 使用硬件信息拼凑出来的15位号码
        String m_szLongID = "2" + m_szDevIDShort + "" + m_szDevIDShort2
                + m_szDevIDShort3 + m_szDevIDShort4 + m_szDevIDShort5
                + m_szDevIDShort6 + m_szDevIDShort7 + m_szDevIDShort8
                + m_szDevIDShort9 + m_szDevIDShort10 + m_szDevIDShort11
                + m_szDevIDShort12 + m_szDevIDShort13 + m_szDevIDShort14;
        // 使用ANDROID_ID
        String ANDROID_ID = Settings.Secure.getString(
                instanceApp.getContentResolver(), Settings.Secure.ANDROID_ID);
        // 由硬件号码与ANDROID_ID的哈希值组成UUID
        m_szLongID = new UUID(m_szLongID.hashCode(), java.util.Objects.hashCode(ANDROID_ID)).toString();
        return m_szLongID;
    }

    public static String getUdid() {
        // Only makes sure the Udid instance exists; the id itself comes from Udid's stored
        // preference.
        Udid.with(LibCommonCtx.getInstanceApp());
        String udid = Udid.fetch();
        if (TextUtils.isEmpty(udid)) {
            Udid.initUdid();
            udid = Udid.fetch();
        }
        return udid;
    }

    public static String generateNewMuid() {
        // A cached MUID is returned at once, so the random suffix below is drawn only once per
        // stored value.
        String muid = AppSp.getString(KEY_UNIQUE_MUID, "");
        if (!TextUtils.isEmpty(muid)) {
            return muid;
        }
        String sNuiSrc = Settings.Secure.getString(LibCommonCtx.getInstanceApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Unlike generateOpenUdid, there is no length check here. The fallback uses "2" plus
        // thirteen digits, leaving out SERIAL, and appends random hex, so it differs on every
        // device.
        if (TextUtils.isEmpty(sNuiSrc) || TextUtils.equals(sNuiSrc, "9774d56d682e549c")) {
            Context context = LibCommonCtx.getInstanceApp();
            int m_szDevIDShort = Build.BOARD.length() % 10;
            int m_szDevIDShort2 = Build.BRAND.length() % 10;
            int m_szDevIDShort3 = Build.CPU_ABI.length() % 10;
            int m_szDevIDShort4 = Build.DEVICE.length() % 10;
            int m_szDevIDShort5 = Build.DISPLAY.length() % 10;
            int m_szDevIDShort6 = Build.HOST.length() % 10;
            int m_szDevIDShort7 = Build.ID.length() % 10;
            int m_szDevIDShort8 = Build.MANUFACTURER.length() % 10;
            int m_szDevIDShort9 = Build.MODEL.length() % 10;
            int m_szDevIDShort10 = Build.PRODUCT.length() % 10;
            int m_szDevIDShort11 = Build.TAGS.length() % 10;
            int m_szDevIDShort12 = Build.TYPE.length() % 10;
            int m_szDevIDShort13 = Build.USER.length() % 10; //13 位
            sNuiSrc = "2" + m_szDevIDShort + "" + m_szDevIDShort2 + m_szDevIDShort3 + m_szDevIDShort4 + m_szDevIDShort5 + m_szDevIDShort6 + m_szDevIDShort7
                    + m_szDevIDShort8 + m_szDevIDShort9 + m_szDevIDShort10 + m_szDevIDShort11 + m_szDevIDShort12 + m_szDevIDShort13;
            sNuiSrc += new BigInteger(64, new SecureRandom()).toString(16);
        }
        // The stored value is the hash of the platform-default-charset bytes, not the raw
        // ANDROID_ID.
        muid = EndecodeUtil.MD5(sNuiSrc.getBytes());
        // Saved before returning, so later calls take the cached path above.
        AppSp.putString(KEY_UNIQUE_MUID, muid).commit();
        return muid;
    }
}
