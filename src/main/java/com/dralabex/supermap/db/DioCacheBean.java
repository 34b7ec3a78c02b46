/*
 * Holds one row of the cache_dio table as DioCacheDataHelper reads it back, with content already
 * Base64-decoded. key and subKey hold the stored uppercase MD5 hex values, not the original URL or
 * sub key text.
 */
package com.dralabex.supermap.db;

public class DioCacheBean {
    /**
     * key
     */
    public String key;
    /**
     * 子key
     */
    public String subKey;
    /**
     * 缓存时间
     */
    public int max_age_date;
    /**
     * 最大可用时间
     */
    public int max_stale_date;
    /**
     * 缓存内容
     */
    public String content;

    @Override
    public String toString() {
        return "DioCacheBean{" +
                "key='" + key + '\'' +
                ", subKey='" + subKey + '\'' +
                ", max_age_date=" + max_age_date +
                ", max_stale_date=" + max_stale_date +
                ", content='" + content + '\'' +
                '}';
    }
}
