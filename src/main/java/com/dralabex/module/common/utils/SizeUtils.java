/*
 * Converts dp to pixels through UIUtil.dip2px, using the context's density and rounding.
 */
package com.dralabex.module.common.utils;

import android.content.Context;

import com.dralabex.module.common.widget.UIUtil;

public class SizeUtils {

    public static int dp2px(Context context, float dp) {
        return UIUtil.dip2px(context, dp);
    }
}
