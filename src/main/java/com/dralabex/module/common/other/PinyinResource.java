/*
 * Loads a key=value dictionary from app assets into a map, and getChineseResource does this for
 * chinese.dict. newAssetReader opens the asset as UTF-8, and getResource consumes the reader it is
 * given and closes it. The result is a ConcurrentHashMap, so it can be read from several threads.
 */
package com.dralabex.module.common.other;

import android.content.res.AssetManager;
import android.util.Log;

import com.dralabex.module.common.LibCommonCtx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 词库文件读取
 *
 */
public final class PinyinResource {
    private PinyinResource() {
    }

    /**
     * 获取文件的 Reader
     */
    public static Reader newAssetReader(String dictionary) {
        AssetManager am = LibCommonCtx.getInstanceApp().getAssets();
        // Stays null when the asset cannot be opened. getChineseResource passes that null straight
        // on, and building the BufferedReader then throws NullPointerException.
        Reader reader = null;

        try {
            InputStream in = am.open(dictionary);
            reader = new InputStreamReader(in, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "IOException : ", e);
        }

        return reader;
    }

    /**
     * 将文件读入到 Map 中(key=value)
     */
    public static Map<String, String> getResource(Reader reader) {
        Map<String, String> resource = new ConcurrentHashMap<String, String>();

        BufferedReader bfReader = null;
        try {
            bfReader = new BufferedReader(reader);
            String line = null;

            while ((line = bfReader.readLine()) != null) {
                // "a=b" stores a→b, and "a=b=c" keeps only b. A duplicate key takes the later
                // line's value. An empty line, or one like "a=", splits into one element, so
                // strs[1] throws ArrayIndexOutOfBoundsException.
                final String[] strs = line.trim().split("=");
                resource.put(strs[0], strs[1]);
            }
        } catch (IOException e) {
            // Read failures become unchecked, and the finally block still closes the reader before
            // the exception propagates.
            throw new RuntimeException(e);
        } finally {
            if (bfReader != null) {
                try {
                    bfReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException : ", e);
                }
            }
        }

        return resource;
    }

    /**
     * 获取中文词库
     */
    public static Map<String, String> getChineseResource() {
        Reader reader = PinyinResource.newAssetReader("chinese.dict");
        return PinyinResource.getResource(reader);
    }

    private static final String TAG = "PinyinResource";
}
