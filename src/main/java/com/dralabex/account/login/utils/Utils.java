package com.dralabex.account.login.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context that the login helpers use. Set by AccountManageUtils.init.
 */
public final class Utils {
    private static Application sApplication;

    private Utils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        if (sApplication == null) {
            throw new IllegalStateException("Utils.init has not been called");
        }
        return sApplication;
    }
}
