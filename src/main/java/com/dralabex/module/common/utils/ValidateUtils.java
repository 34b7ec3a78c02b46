/*
 * Checks lists, strings, locations and JS alert messages, returning true only for usable values.
 */
package com.dralabex.module.common.utils;

import android.location.Location;
import android.text.TextUtils;

import java.util.List;

public class ValidateUtils {

    public static boolean isValid(List list) {
        return (list != null && list.size() > 0);
    }
    public static boolean isValid(String info) {
        return (!TextUtils.isEmpty(info) && !TextUtils.equals("null", info));
    }
    public static boolean isValid(Location location) {
        // Both coordinates must differ from zero, so a fix exactly on the equator or the prime
        // meridian counts as invalid.
        return (location != null && (Double.compare(location.getLatitude(), 0) != 0 && Double.compare(location.getLongitude(), 0) != 0));
    }

    public static boolean isValidJsAlerMsg(String str){
        return isValid(str) && !str.equalsIgnoreCase("OK");
    }

    public static String validString(String info){
        return TextUtils.isEmpty(info) ? "" : info;
    }
    /**
     * Java picks the overload by static type, so this one runs only for arguments not declared as
     * List, String or Location.
     */
    @Deprecated
    public static boolean isValid(Object object) {
        return object != null;
    }

}
