/*
 * Reads and writes single values in the private "journeySharepreference" SharedPreferences file.
 * It picks the typed getter or setter from the runtime class of the value or default passed in.
 * Both methods check types in the same order: Integer, String, Boolean, Float, Long, then any Set,
 * which is treated as a set of strings.
 */
package com.dralabex.map.webview.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class JourneySharePreferenceUtils {

    private static final String JOURNEY_SP = "journeySharepreference";
    /**
     * Created when the class loads, so getInstance normally returns this object without entering
     * its null branch.
     */
    private static JourneySharePreferenceUtils ourInstance = new JourneySharePreferenceUtils();

    public static JourneySharePreferenceUtils getInstance() {
        if (ourInstance == null) {
            synchronized (JourneySharePreferenceUtils.class) {
                ourInstance = new JourneySharePreferenceUtils();
            }
        }
        return ourInstance;
    }

    private JourneySharePreferenceUtils() {
    }


    /**
     * 将数据写入JOURNEY_SP 中
     * @param context 当前环境
     * @param key 存入的键
     * @param value 存入的值
     */
    public void commitValue(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(JOURNEY_SP, Context.MODE_PRIVATE);
        // The type is matched by simple class name. For example, commitValue(ctx, "count", 5)
        // autoboxes 5 to Integer and calls putInt. A null value throws NullPointerException here.
        String valueType = value.getClass().getSimpleName();
        SharedPreferences.Editor preferencesEditor = null;
        if ("Integer".equals(valueType)) {
            preferencesEditor = sp.edit().putInt(key, (Integer) value);
        } else if ("String".equals(valueType)) {
            preferencesEditor = sp.edit().putString(key, (String) value);
        } else if ("Boolean".equals(valueType)) {
            preferencesEditor = sp.edit().putBoolean(key, (Boolean) value);
        } else if ("Float".equals(valueType)) {
            preferencesEditor = sp.edit().putFloat(key, (Float) value);
        } else if ("Long".equals(valueType)) {
            preferencesEditor = sp.edit().putLong(key, (Long) value);
        } else if (value instanceof Set) {
            preferencesEditor = sp.edit().putStringSet(key, (Set<String>) value);
        }

        // A value of any other type, such as Double, leaves the editor null, so nothing is
        // written. apply saves asynchronously and does not report success.
        if (preferencesEditor != null)
            preferencesEditor.apply();
    }

    /**
     * 通过key获取JOURNEY_SP中的值，不存在则返回第三个参数
     * @param context 当前环境
     * @param key 键
     * @param defValue 获取不到的默认值
     * @return 获取的值
     */
    public Object getSPValue(Context context, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(JOURNEY_SP, Context.MODE_PRIVATE);
        // The default's class decides which getter runs, so the stored entry must have been
        // written with the same type. A null default throws NullPointerException here.
        String classType = defValue.getClass().getSimpleName();
        if ("Integer".equals(classType)) {
            return sp.getInt(key, (Integer) defValue);
        } else if ("String".equals(classType)) {
            return sp.getString(key, (String) defValue);
        } else if ("Boolean".equals(classType)) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if ("Float".equals(classType)) {
            return sp.getFloat(key, (Float) defValue);
        } else if ("Long".equals(classType)) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Set) {
            return sp.getStringSet(key, (Set<String>) defValue);
        }
        // Reached only when the default has an unsupported type. The stored value is then not read
        // at all.
        return null;
    }

}
