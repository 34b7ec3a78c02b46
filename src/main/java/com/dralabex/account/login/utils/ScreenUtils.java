/*
 * Screen height in pixels from the current display metrics.
 */
package com.dralabex.account.login.utils;

import android.content.Context;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenHeigtht(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
