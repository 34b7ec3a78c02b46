/*
 * Reads cached HTTP responses from a SQLite table holding one row per hashed URL and optional
 * hashed sub key. initDb must be called on the shared instance with a Context before any read.
 * Until then mDbMap is empty, so getDataByUrl returns null and getAll returns an empty list. A
 * lookup hashes its inputs to uppercase MD5 hex, queries cache_dio on those values and turns the
 * first matching row into a DioCacheBean with Base64-decoded content. HomepageDBOpenHelper creates
 * the table when the database file is first created.
 */
package com.dralabex.supermap.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * dio请求缓存数据
 */
public class DioCacheDataHelper {
    /**
     * Names the database file and is also the key under which initDb stores the open handle;
     * callers pass it as dbName.
     */
    public static final String HOMEPAGE_DB = "supermap-home-page.db";

    /**
     * cache数据表名
     */
    private static final String TABLE_NAME = "cache_dio";

    /**
     * key
     */
    private static final String COLUMN_KEY = "key";

    /**
     * 子key
     */
    private static final String COLUMN_SUB_KEY = "subKey";

    /**
     * 缓存时间
     */
    private static final String COLUMN_MAX_AGE_DATE = "max_age_date";

    /**
     * 最大缓存时间
     */
    private static final String COLUMN_MAX_STALE_DATE = "max_stale_date";

    /**
     * 缓存内容
     */
    private static final String COLUMN_CONTENT = "content";

    /**
     * 单例
     */
    private static DioCacheDataHelper instance = new DioCacheDataHelper();


    /**
     * Maps database file name to open handle; initDb is the only method that fills it, and it is
     * an unsynchronized HashMap.
     */
    private Map<String, SQLiteDatabase> mDbMap = new HashMap<>();

    public void initDb(Context context) {
        // With version 1, onCreate runs only when the file is new; getWritableDatabase opens or
        // creates the file immediately.
        SQLiteDatabase db = new HomepageDBOpenHelper(context, HOMEPAGE_DB, null, 1).getWritableDatabase();
        // A second initDb call replaces the stored handle.
        mDbMap.put(HOMEPAGE_DB, db);
    }


    /**
     * 获得实例
     */
    public static DioCacheDataHelper getIns() {
        return instance;
    }

    /**
     * 根据url获得DioCacheBean
     */
    public DioCacheBean getDataByUrl(String dbName, String url) {
        // Passes a null sub key, so the match is on key alone.
        return getDataByUrl(dbName, url, null);
    }

    /**
     * 根据url获得DioCacheBean
     */
    public DioCacheBean getDataByUrl(String dbName, String url, String subKey) {
        DioCacheBean result = null;
        SQLiteDatabase database = mDbMap.get(dbName);
        if (database != null) {
            Cursor cursor = null;
            // Stored keys are the uppercase hex MD5 of the URL (16 digest bytes give 32
            // characters), so the URL is hashed the same way before matching.
            url = md5(url).toUpperCase();
            // With a null or empty sub key, any subKey stored for this key matches, and only the
            // first row returned is used.
            if (TextUtils.isEmpty(subKey)) {
                cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE key='" + url + "'", null);
            } else {
                subKey = md5(subKey).toUpperCase();
                cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE key='" + url + "' AND subKey='" + subKey + "'", null);
            }
            // The cursor starts before the first row; false means no match and leaves result null.
            if (cursor.moveToNext()) {
                result = generateDioCacheBean(cursor);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 获得所有DioCacheBean
     */
    public List<DioCacheBean> getAll(String dbName) {
        List<DioCacheBean> result = new ArrayList<>();
        SQLiteDatabase database = mDbMap.get(dbName);
        if (database != null) {
            Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            // Replaces the initial empty list with one bean per row.
            result = generateDioCacheBeanList(cursor);
            cursor.close();
        }
        return result;
    }

    private DioCacheBean generateDioCacheBean(Cursor cursor) {
        DioCacheBean item;
        // Both callers reach this only after moveToNext succeeded, so the count is positive there.
        if (cursor.getCount() > 0) {
            item = new DioCacheBean();
            // Column indexes come from SELECT *, so these names must match the table that
            // getTableCreateSQLString defines.
            item.key = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
            item.subKey = cursor.getString(cursor.getColumnIndex(COLUMN_SUB_KEY));
            item.max_age_date = cursor.getInt(cursor.getColumnIndex(COLUMN_MAX_AGE_DATE));
            item.max_stale_date = cursor.getInt(cursor.getColumnIndex(COLUMN_MAX_STALE_DATE));
            // The content column holds Base64 text, so it is decoded before it reaches callers.
            item.content = decode(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
        } else {
            item = null;
        }
        return item;
    }

    /**
     * 将Cursor转为DioCacheBean类的List
     *
     * @param cursor
     */
    private List<DioCacheBean> generateDioCacheBeanList(Cursor cursor) {
        List<DioCacheBean> result = new ArrayList<>();
        // Each iteration advances one row, so every row is visited once.
        while (cursor.moveToNext()) {
            result.add(generateDioCacheBean(cursor));
        }
        return result;
    }

    private String encode(String str) {
        return Base64.encodeToString(str.getBytes(), 0);
    }

    private String decode(String str) {
        // Flag 0 is Base64.DEFAULT; the decoded bytes become a String in the platform default
        // charset.
        return new String(Base64.decode(str, 0));
    }

    /**
     * onUpgrade is empty, so raising the version would leave the existing schema unchanged.
     */
    private class HomepageDBOpenHelper extends SQLiteOpenHelper {

        public HomepageDBOpenHelper(Context context, String name,
                                    SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(getTableCreateSQLString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * md5加密
     */
    private String md5(String s) {
        MessageDigest md5;
        try {
            // MD5 is looked up fresh on each call; on failure the method prints the trace and
            // returns early.
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is cast to one byte, keeping only its low 8 bits; for ASCII input this equals
        // hashing the ASCII bytes.
        char[] charArray = s.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuilder hexValue = new StringBuilder();
        for (byte md5Byte : md5Bytes) {
            // The mask undoes sign extension, so byte -1 becomes 255 and prints as "ff", not a
            // negative value.
            int val = ((int) md5Byte) & 0xff;
            // toHexString drops leading zeros, so 10 would print as "a"; padding makes it "0a" and
            // keeps exactly two digits per byte.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * 获得创建table的string
     */
    private static String getTableCreateSQLString() {
        // The composite primary key allows one row per (key, subKey) pair; the two integer columns
        // are read into max_age_date and max_stale_date.
        String sql = "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME +
                "(" +
                COLUMN_KEY + " text," +
                COLUMN_SUB_KEY + " text," +
                COLUMN_MAX_AGE_DATE + " integer," +
                COLUMN_MAX_STALE_DATE + " integer," +
                COLUMN_CONTENT + " text," +
                "PRIMARY KEY (" + COLUMN_KEY + "," + COLUMN_SUB_KEY +
                ")" +
                ")";
        return sql;
    }
}
