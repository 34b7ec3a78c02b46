/*
 * Stand-in for React Native's AsyncStorageModule: JS's key-value store, kept here in the app's
 * SharedPreferences file "RKStorage". Callbacks get (error, result) as React Native gives them.
 */
package com.facebook.react.modules.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableNativeArray;

public class AsyncStorageModule {

    public static final String STORE_NAME = "RKStorage";

    private final SharedPreferences store;

    public AsyncStorageModule(ReactApplicationContext reactContext) {
        store = reactContext.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /** Answers [[key, value], ...] (value null when absent). */
    public void multiGet(ReadableArray keys, Callback callback) {
        WritableNativeArray result = new WritableNativeArray();
        for (int i = 0; i < keys.size(); i++) {
            WritableNativeArray pair = new WritableNativeArray();
            pair.pushString(keys.getString(i));
            pair.pushString(store.getString(keys.getString(i), null));
            result.pushArray(pair);
        }
        callback.invoke(null, result);
    }

    public void multiRemove(ReadableArray keys, Callback callback) {
        SharedPreferences.Editor editor = store.edit();
        for (int i = 0; i < keys.size(); i++) {
            editor.remove(keys.getString(i));
        }
        editor.apply();
        callback.invoke();
    }
}
