/*
 * Shows a warning dialog when there is no network. One button opens the system settings screen and
 * the other only closes the dialog.
 */
package com.dralabex.module.common.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.dralabex.module.common.R;

public class DialogUtils {

    /**
     * 显示无网络提示对话框
     *
     * @param context 上下文
     */
    public static void showNoNetworkDialog(Context context) {
        AlertDialog.Builder noNetDialog = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.wraning_tips))
                .setMessage(context.getResources().getString(R.string.no_network))
                .setPositiveButton(context.getResources().getString(R.string.network_setting),
                        (dialog, which) -> {
                            // ACTION_SETTINGS opens the general settings screen, not a
                            // network-specific page, and it is started from the context passed in.
                            Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                            context.startActivity(settingsIntent);
                        })
                .setNegativeButton(context.getResources().getString(R.string.cancel),
                        (dialog, which) -> dialog.dismiss()
                );
        // The builder is not kept, so each call creates and shows a new dialog.
        noNetDialog.show();
    }

}
