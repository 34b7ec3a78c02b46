package com.dralabex.module.common.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread: at once when already on it, else posted.
 */
public class UiThread {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void run(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            HANDLER.post(task);
        }
    }

    public static void runLater(Runnable task) {
        HANDLER.post(task);
    }

    public static void runLater(Runnable task, long delayMillis) {
        HANDLER.postDelayed(task, delayMillis);
    }
}
