/*
 * Reads two values from one private shared-preferences file: the launch advertisement entry,
 * parsed from a stored JSON string into a JsonObject, and a boolean guide-completion flag.
 */
package com.dralabex.supermap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralabex.module.common.utils.GsonUtil;
import com.google.gson.JsonObject;

public class FlutterSharedPreferences {

    private static final String FLUTTER_SHARE_PREFERENCES_NAME = "FlutterSharedPreferences";
    public static String LAUNCH_ADVERTISE_PATH="flutter.standalone_launch_advertise_path";
    public static final String LAUNCH_GUIDE = "flutter.standalone_guide";

    public static SharedPreferences getFlutterSharedPreferences(Context context) {
        return context.getSharedPreferences(FLUTTER_SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static JsonObject getLaunchAdvertise(Context context) {
        SharedPreferences preferences = getFlutterSharedPreferences(context);
        // A missing key gives the empty default, so an absent or empty entry returns null instead
        // of being parsed.
        String json = preferences.getString(LAUNCH_ADVERTISE_PATH, "");
        if(!TextUtils.isEmpty(json)){
            return GsonUtil.GsonToBean(json,JsonObject.class);
        }
        return null;
    }

    public static boolean launchGuideFinish(Context context) {
        SharedPreferences preferences = getFlutterSharedPreferences(context);
        // Returns false when the key has never been written.
        return preferences.getBoolean(LAUNCH_GUIDE, false);
    }

}
