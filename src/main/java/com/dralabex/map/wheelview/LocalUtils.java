/*
 * Holds one LocalHelper in a static field for the whole process; getHelper returns null until
 * setHelper stores one.
 */
package com.dralabex.map.wheelview;

/**
 * 语言工具类
 */
public class LocalUtils {
    //接口
    public static LocalHelper helper;

    /**
     * 获取接口
     *
     * @return
     */
    public static LocalHelper getHelper() {
        return helper;
    }

    /**
     * 设置接口
     *
     * @param helper
     */
    public static void setHelper(LocalHelper helper) {
        LocalUtils.helper = helper;
    }
}
