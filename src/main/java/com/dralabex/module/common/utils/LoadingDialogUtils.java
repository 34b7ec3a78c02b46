/*
 * Keeps one progress dialog shared by all callers, held weakly with the activity it was built for.
 * show reuses the dialog while that activity is alive and not finishing, and otherwise builds a
 * new one. dismiss drops both references, so the next show starts fresh.
 */
package com.dralabex.module.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.dralabex.module.common.R;

import java.lang.ref.WeakReference;

public class LoadingDialogUtils {

    private static ProgressDialog loadingDialog;
    private static WeakReference<Activity> reference;

    private static void init(Activity activity, String message) {
        // On reuse only the message changes; the activity argument is ignored, and the dialog
        // stays on the activity it was created with.
        if (loadingDialog != null && reference != null && reference.get() != null && !reference.get().isFinishing()) {
            loadingDialog.setMessage(message);
            return;
        }

        reference = new WeakReference<>(activity);
        loadingDialog = new ProgressDialog(reference.get());
        loadingDialog.setMessage(message);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    public static void setCancelable(boolean cancelable){
        // This affects only the current dialog; a dialog built later starts with the default
        // setting.
        if(loadingDialog == null) return;
        loadingDialog.setCancelable(cancelable);
    }

    public static void show(Activity activity) {
        init(activity, activity.getResources().getString(R.string.loading));
        loadingDialog.show();
    }

    public static void show(Activity activity, String message) {
        if (TextUtils.isEmpty(message))
            init(activity, activity.getResources().getString(R.string.loading));
        else
            init(activity, message);

        loadingDialog.show();
    }

    public static void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
            reference = null;
        }

    }


}
