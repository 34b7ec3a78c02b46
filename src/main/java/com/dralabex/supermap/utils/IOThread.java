/*
 * Runs tasks on one shared background thread with its own Looper, which starts when the class
 * loads. post sleeps in 100 ms steps until onLooperPrepared has created the Handler. It then
 * queues the task, or runs it directly when the caller is already on this thread.
 */
package com.dralabex.supermap.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class IOThread extends HandlerThread {

    private static final IOThread instance = new IOThread();

    private volatile Handler mHandler;

    public static void post(final Runnable task) {
        while (instance.mHandler == null) {
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A task run directly here is not wrapped in the exception catch that queued tasks get.
        if (Thread.currentThread() == instance) {
            task.run();
        } else {
            instance.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private IOThread() {
        super("IOThread");
        start();
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        mHandler = new Handler(getLooper());
    }
}
