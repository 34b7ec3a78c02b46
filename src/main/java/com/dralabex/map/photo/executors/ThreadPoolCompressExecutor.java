/*
 * Process-wide worker pool for image compression, created on first use through a holder class and
 * sized from the CPU core count. executeImageCompress and executeImageCompressForIm each post a
 * job to IOThread with a 200 ms delay. That job queues one task per list item, blocks on a
 * CountDownLatch sized to the list until every task has counted down, and then runs the callback
 * on the main thread. Tasks check isShutdown before working, which lets cancel drain the queue
 * quickly before it replaces the pool with a fresh single-thread one.
 */
package com.dralabex.map.photo.executors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dralabex.map.photo.bean.ImageInfo;
import com.dralabex.module.common.thread.IOThread;
import com.dralabex.module.common.thread.UiThread;
import com.dralabex.module.common.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolCompressExecutor implements Executor {

    private ExecutorService mThreadPoolExecutor;

    public static ThreadPoolCompressExecutor getInstance() {
        return ThreadPoolExecutorHolder.INSTANCE;
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, on the first getInstance
     * call, with no explicit locking.
     */
    private static class ThreadPoolExecutorHolder {
        private final static ThreadPoolCompressExecutor INSTANCE = new ThreadPoolCompressExecutor();
    }

    private ThreadPoolCompressExecutor() {

        // pool size follows the number of CPU cores
        int cpuCoreCount = SystemUtil.getCpuCoreCount();
        Log.d("RunImageCompress", "getCpuCoreCount===" + cpuCoreCount);
        // Example: 8 cores give 6 threads, 4 or 5 give 4, 2 or 3 give 3, and a single core gives
        // one thread.
        if (cpuCoreCount >= 6) {
            mThreadPoolExecutor = Executors.newFixedThreadPool(6, sThreadFactory);
        } else if (cpuCoreCount >= 4) {
            mThreadPoolExecutor = Executors.newFixedThreadPool(4, sThreadFactory);
        } else if (cpuCoreCount >= 2) {
            mThreadPoolExecutor = Executors.newFixedThreadPool(3, sThreadFactory);
        } else {
            mThreadPoolExecutor = Executors.newSingleThreadExecutor(sThreadFactory);
        }
    }

    /**
     * A static field of the outer class, so it is already set when the holder class creates
     * INSTANCE and the constructor uses it.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {

        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ThreadPoolCompressExecutor #" + mCount.getAndIncrement());
        }
    };

    @Override
    public synchronized void execute(Runnable runnable) {
        mThreadPoolExecutor.execute(runnable);
    }

    public void executeImageCompress(Context context, Runnable callBack, ArrayList<ImageInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // The list is read only when the delayed job runs, so the latch count and task indices use
        // its size at that moment.
        int delay = 200;
        IOThread.postDelay(() -> {
            // One count per item; each task counts down in its finally block, so await returns
            // once every item has been handled.
            final CountDownLatch end = new CountDownLatch(list.size());
            Log.d("RunImageCompress", "pubList.size()===" + list.size());
            long startTime = System.currentTimeMillis();
            for (int i = 0; i < list.size(); i++) {
                execute(new RunImageCompressWithCountD(context, end, list, i));
            }
            try {
                // Blocks the thread running this posted job, not the caller of
                // executeImageCompress.
                end.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                long endTime = System.currentTimeMillis();
                Log.d("RunImageCompress", "RunImageCompress spend time: " + (endTime - startTime));
                if (callBack == null) {
                    return;
                }
                // The main-thread Handler is created on first need and shared; createMainThread is
                // synchronized and checks for null again, so concurrent batches create only one.
                if (mMainThreadHandler == null) {
                    createMainThread();
                }
                if (mMainThreadHandler == null || callBack == null) {
                    return;
                }
                try {
                    mMainThreadHandler.post(callBack);
                } catch (final Throwable e) {
                    // If posting throws, the error is re-thrown on the main thread wrapped in a
                    // RuntimeException, so it shows up there instead of being lost on the
                    // background thread.
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            throw new RuntimeException(e);
                        }
                    });
                }
            }
        }, delay);


    }

    /**
     * 专门用于im图片压缩
     */
    public void executeImageCompressForIm(Context context, Runnable callBack, ArrayList<ImageInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int delay = 200;
        IOThread.postDelay(() -> {
            final CountDownLatch end = new CountDownLatch(list.size());
            Log.d("RunImageCompress", "pubList.size()===" + list.size());
            long startTime = System.currentTimeMillis();
            for (int i = 0; i < list.size(); i++) {
                execute(new RunImageCompressWithCountDForIm(context, end, list, i));
            }
            try {
                end.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                long endTime = System.currentTimeMillis();
                System.out.println("spend time: " + (endTime - startTime));
                // This variant runs the callback through UiThread instead of the shared Handler,
                // and skips it when it is null.
                if (callBack != null) {
                    //执行callback
                    UiThread.run(() -> callBack.run());
                }
            }
        }, delay);
    }

    /**
     * Shared by all batches and created only through createMainThread.
     */
    static Handler mMainThreadHandler;

    private static synchronized void createMainThread() {
        if (mMainThreadHandler == null) {
            mMainThreadHandler = new Handler(Looper.getMainLooper());
        }
    }

    public synchronized void cancel() {
        Log.e("MyThreadPoolExecutor", "MyThreadPoolExecutor cancel");
        List<Runnable> pending = mThreadPoolExecutor.shutdownNow();
        // Queued tasks that never started run here while the old pool still reads as shut down:
        // each one skips its work and only counts down its batch latch.
        for (Runnable task : pending) {
            task.run();
        }
        // The new pool has one thread and the default thread factory, so later batches handle one
        // picture at a time whatever the core count.
        mThreadPoolExecutor = Executors.newSingleThreadExecutor();

    }

    public boolean isShutdown() {
        // Each task reads this before working; after cancel it reports on the replacement pool,
        // which is not shut down.
        return mThreadPoolExecutor.isShutdown();
    }
}
