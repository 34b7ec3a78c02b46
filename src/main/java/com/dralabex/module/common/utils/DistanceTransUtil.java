/*
 * Formats distances as localized strings from the app resources obtained through LibCommonCtx.
 */
package com.dralabex.module.common.utils;

import android.content.res.Resources;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.R;

public class DistanceTransUtil {

    public static String kilometerToDistanceStr(float fKilo) {
        // Float.compare gives -1 or 0 for values at or below zero, so 0.0f returns "" while 1.5f
        // is formatted.
        if (Float.compare(fKilo, 0.0f) < 1) {
            //不显示距离 返回空
            return "";
        }
        Resources res = LibCommonCtx.getInstanceApp().getResources();
        String distance = res.getString(R.string.kilo_meter_unit, fKilo);
        return distance;
    }

    public static String meterToDistanceStr(int meter, boolean isKilo) {
        Resources res = LibCommonCtx.getInstanceApp().getResources();
        if (meter > 1000) {
            if (isKilo)
                return res.getString(R.string.kilo_meter_unit, meter / 1000.0f);
            // For example, 2500 with isKilo false gives km_unit of 2 followed by m_unit of 500,
            // and with isKilo true gives kilo_meter_unit of 2.5. Exactly 1000 takes the metre
            // branch.
            return res.getString(R.string.km_unit, meter / 1000) + res.getString(R.string.m_unit, meter % 1000);
        } else
            return res.getString(R.string.m_unit, meter);
    }
}
