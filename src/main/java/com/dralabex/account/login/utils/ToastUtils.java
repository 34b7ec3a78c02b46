/*
 * Static toast helper that needs setApplication first. Until then, show() drops every message.
 * show() displays the toast directly on the main thread; on any other thread it posts to a
 * main-looper Handler.
 */
package com.dralabex.account.login.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Toasts on the main thread from any thread; an empty message shows nothing.
 */
public final class ToastUtils {
    /**
     * Context used for every toast; it stays null until setApplication runs.
     */
    private static Application sApplication;
    /**
     * Bound to the main looper, so posted toasts run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(@StringRes int resId) {
        show(sApplication.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text) || sApplication == null) {
            return;
        }
        // On the main thread the toast shows right away; otherwise it is queued to run on the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sApplication, text, duration).show();
        } else {
            MAIN.post(() -> Toast.makeText(sApplication, text, duration).show());
        }
    }
}
