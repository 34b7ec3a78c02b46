/*
 * Shows a loading dialog for one activity through LoadingDialogUtils, and skips showing it once
 * the activity is finishing.
 */
package com.dralabex.account.login.widget;

import android.app.Activity;

import com.dralabex.module.common.utils.LoadingDialogUtils;

/**
 * Loading dialog of one activity, on the shared LoadingDialogUtils dialog.
 */
public class LoadingDialog {
    private final Activity mActivity;

    public LoadingDialog(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        if (!mActivity.isFinishing()) {
            LoadingDialogUtils.show(mActivity);
        }
    }

    public void dismiss() {
        // Dismiss passes no activity and has no isFinishing check.
        LoadingDialogUtils.dismiss();
    }
}
