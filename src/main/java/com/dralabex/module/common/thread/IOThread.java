/*
 * Runs work on one shared background looper thread, which starts itself when the class loads. The
 * handler exists only after the looper is prepared, so posting waits for it. Tasks posted from
 * other threads are queued, and any exception they throw is logged instead of stopping the thread.
 */
package com.dralabex.module.common.thread;

import android.os.Handler;
import android.os.HandlerThread;

import com.dralabex.module.common.log.LogUtils;

/**
 * @remark IO线程，此线程中不要做太耗时的操作。
 */
public class IOThread extends HandlerThread {
    private static final IOThread instance = new IOThread() {{
        start();
    }};
    private volatile Handler mHandler;

    public static void post(Runnable r) {
        postDelay(r, 0L);
    }

    public static void postDelay(final Runnable r, long delayMillis) {
        // Sleeps in 100 ms steps until onLooperPrepared sets the handler; volatile makes that
        // write visible here. An interrupt is printed and the wait goes on.
        while (instance.mHandler == null)
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        // On the IO thread itself the task runs inline at once, so the delay is ignored and its
        // exceptions reach the caller.
        if (Thread.currentThread() == instance)
            r.run();
        else
            instance.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } catch (Exception e) {
                        LogUtils.wtf("IOThread", e);
                    }
                }
            }, delayMillis);
    }

    private IOThread() {
        super("IOThread");
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        mHandler = new Handler(getLooper());
    }
}
