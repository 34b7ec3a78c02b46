/*
 * Runs a once-a-second countdown for sending a captcha. startTimer resets the count to the
 * configured seconds, reports onStart and posts a runnable on a Handler that ticks every 1000 ms.
 * Each tick reports the remaining value through onProgress and decrements it; when the count
 * reaches zero, the timer stops itself and reports onEnd. The inner TimerHandler is generic: it
 * asks its TaskMission whether to run and whether to keep repeating, while the anonymous
 * TaskMission here holds the countdown state. The Handler takes the creating thread's Looper, so
 * create this object on a thread that has one; callbacks run on that thread.
 */
package com.dralabex.account.login;

import android.os.Handler;

/**
 * 获取验证码时间控制类
 */
public class CaptChaTimer {

    private OnCaptChaCallback mCallback; //回调
    private long mTime; //获取验证码时间差
    private long mSeconds; //时间跨度
    /**
     * With setSeconds(3), ticks report 3, 2 and 1 one second apart. The next tick sees zero, calls
     * onEnd and leaves the count at -1, so isDoTask turns false and nothing is posted again.
     */
    private TimerHandler mTimerHandler = new TimerHandler(new TaskMission() {

        @Override
        public void startTimer() {
            mTime = mSeconds;
            if (mCallback != null) {
                mCallback.onStart();
            }
        }

        @Override
        public boolean isTerminationCycleTimer() {
            return false;
        }

        @Override
        public void doTask() {
            if (mTime == 0) {
                stopTimer();
            } else {
                if (mCallback != null) {
                    mCallback.onProgress(mTime);
                }
            }
            mTime--;
        }

        @Override
        public boolean isDoTask() {
            return mTime >= 0;
        }
    }, 1000);


    public void setOnCaptChaCallback(OnCaptChaCallback callback) {
        mCallback = callback;
    }

    public void setSeconds(long seconds) {
        mSeconds = seconds;
    }

    /**
     * Restarting during a countdown resets the count and drops the pending tick, because
     * TimerHandler.startTimer removes the runnable before posting it again with no delay.
     */
    public void startTimer() {
        if (mTimerHandler != null) {
            mTimerHandler.startTimer(0);
        }
    }

    /**
     * doTask also calls this when the count hits zero; calling it directly fires onEnd even if no
     * countdown was running.
     */
    public void stopTimer() {
        if (mTimerHandler != null) {
            mTimerHandler.stopTimer();
        }
        if (mCallback != null) {
            mCallback.onEnd();
        }
    }

    /**
     * 轮询-用于控制获取验证码
     */
    public interface OnCaptChaCallback {
        void onStart();

        void onProgress(long leaveTime);

        void onEnd();
    }

    /**
     * 定时任务处理器
     */
    public class TimerHandler {
        private Handler handler;
        private TimerRun timerRun;
        private TaskMission taskMission;
        private long timer;

        public TimerHandler(TaskMission taskMission, long cycleTime) {
            this.timer = cycleTime;
            this.taskMission = taskMission;

            handler = new Handler();
            timerRun = new TimerRun();
        }

        /**
         * Calls taskMission.startTimer before posting so the state is reset before the first tick,
         * which runs after the given delay.
         */
        public TimerHandler startTimer(long delay) {
            if (taskMission != null) {
                taskMission.startTimer();
            }
            if (null != handler && timerRun != null) {
                handler.removeCallbacks(timerRun);
                handler.postDelayed(timerRun, delay);
            }
            return this;
        }

        public void stopTimer() {
            if (null != handler && timerRun != null) {
                handler.removeCallbacks(timerRun);
            }
        }

        public void setCycleTime(long cycleTime) {
            this.timer = cycleTime;
        }

        private class TimerRun implements Runnable {
            @Override
            public void run() {
                if (taskMission != null && taskMission.isDoTask()) {
                    if (taskMission.isTerminationCycleTimer()) {
                        // A cycle of -1 makes the repost check below fail, so the loop ends after
                        // this task.
                        timer = -1;
                    }
                    taskMission.doTask();
                }

                // No repost when the cycle is zero or less, or once the task reports it is done.
                if (timer > 0 && taskMission != null && taskMission.isDoTask()) {
                    handler.postDelayed(this, timer);
                }
            }
        }
    }

    /**
     * Timer task
     */
    public interface TaskMission {
        void startTimer();

        boolean isTerminationCycleTimer();

        boolean isDoTask();

        void doTask();
    }
}
