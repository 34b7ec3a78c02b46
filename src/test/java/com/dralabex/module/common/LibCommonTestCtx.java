/*
 * Test helper that sets up the common library on Robolectric's Application with fixed app info and
 * then runs AppSp.init(), in that order. Tests call it before touching any library code.
 */
package com.dralabex.module.common;

import android.app.Application;

import com.dralabex.module.common.sharepreference.AppSp;

import org.robolectric.RuntimeEnvironment;

/** Starts the library on the test's Application as the app's SuperMapApp does. */
public final class LibCommonTestCtx {

    /**
     * Holds static methods only.
     */
    private LibCommonTestCtx() {
    }

    public static Application init() {
        Application app = RuntimeEnvironment.getApplication();
        LibCommonCtx.initDralabexMapCtx(app, new LibCommonCtx.DralabexMapSDKAppInfo() {
            @Override
            public int getVersionCode() {
                return 1;
            }

            @Override
            public String getMajiaType() {
                // The log test checks that CommonConstants.Dralabex_DIR ends with this value.
                return "popular";
            }
        });
        AppSp.init();
        return app;
    }
}
