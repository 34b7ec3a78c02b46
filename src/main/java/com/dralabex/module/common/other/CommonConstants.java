/*
 * Holds shared constants: byte sizes, notification channel id strings, preference keys and the
 * app's storage directory. Several values are computed at class load from LibCommonCtx and
 * SDCardUtils, so those must be ready before any field here is first read.
 */
package com.dralabex.module.common.other;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.file.SDCardUtils;

import java.io.File;

public class CommonConstants {

    public static final int KB = 1024;
    public static final int MB = KB * KB;
    /**
     * 1024 * 1048576 = 1073741824, which still fits in an int (max 2147483647); one more factor of
     * 1024 would overflow.
     */
    public static final int GB = KB * MB;

    public static final String CHANNEL_ID_DEFAULT = "com.dralabex.map.default";
    public static final String CHANNEL_ID_MIN = "com.dralabex.map.min";
    public static final String CHANNEL_ID_HIGH = "com.dralabex.map.high";
    public static final String CHANNEL_ID_LOW = "com.dralabex.map.low";
    public static final String CHANNEL_ID_MAX = "com.dralabex.map.max";

    /**
     * Static fields run in textual order at class load, so this and APP_DIR must stay above
     * Dralabex_DIR or it would read null.
     */
    public static final String CHILD_DRALABEX_DIR = LibCommonCtx.getBaseAppInfo().getMajiaType();

    /**
     * 是否升级采集任务以后的标志
     */
    public static final String KEY_COLLECT_UPGRADED = "KEY_COLLECT_UPGRADED";

    public static final String KITKAT_SDCARD_DIR = "Android/data";

    private static final String APP_DIR = SDCardUtils.getDralabexSDCardDir(LibCommonCtx.getInstanceApp());

    /**
     * Joins the SDCardUtils root and CHILD_DRALABEX_DIR with the platform separator. A null in
     * either part is concatenated as the text "null".
     */
    public static final String Dralabex_DIR = APP_DIR + File.separator + CHILD_DRALABEX_DIR;

    public static final String KEY_APP_VERSION_CODE = "KEY_BASE_DB_VERSION";
}
