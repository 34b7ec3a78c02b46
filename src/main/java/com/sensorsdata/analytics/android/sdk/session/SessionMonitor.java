/*
 * Tracks from activity lifecycle callbacks whether the app is in the foreground, and drives
 * session handling in SensorsDataAPI from that. Resuming any activity after a background period
 * starts a new session id. Stopping the activity that last resumed schedules a check 800 ms later;
 * if nothing has resumed since, the check marks the app as background and records the session
 * timestamp. The main-thread Handler carries only that pending check, so every resume can cancel
 * all its messages at once. No callbacks arrive until bindApplication registers the singleton.
 */
package com.sensorsdata.analytics.android.sdk.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.lang.ref.WeakReference;

public enum SessionMonitor implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    /**
     * Starts false, so the first resume after binding counts as coming from the background.
     */
    private boolean foreground;
    private boolean paused;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final int CHECK_DELAY = 800;
    /**
     * Weak, so the monitor does not keep a finished activity alive.
     */
    private WeakReference<Activity> topActivityRef = new WeakReference<>(null);
    private static final String TAG = "SessionMonitor";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Cancels any pending background check, so switching back within 800 ms keeps the current
        // session.
        handler.removeCallbacksAndMessages(null);
        topActivityRef = new WeakReference<>(activity);
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;

        if (wasBackground) {
            SensorsDataAPI.sharedInstance(activity).initSessionID();
        }
    }


    @Override
    public void onActivityStopped(final Activity activity) {
        // Stopping an activity that is no longer the top one, as when another activity has already
        // resumed, schedules nothing.
        if (topActivityRef.get() == activity) {
            paused = true;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //在首次退出到后台或者切换到新的 App 时为 true, 需要更新时间
                    if (foreground && paused) {
                        foreground = false;
                        SensorsDataAPI.sharedInstance(activity).setSessionTimestamp(System.currentTimeMillis());
                    }

                }
            }, CHECK_DELAY);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void bindApplication(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public static SessionMonitor getInstance() {
        return INSTANCE;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }
}
