/*
 * Runs a callback once after a delay, always on the main looper. When the callback returns true
 * the same runnable is posted again after the same interval, and it keeps repeating until the
 * callback returns false or stopTimer is called.
 */
package com.yuntongxun.ecsdk.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer on the main looper; the callback may ask for a repeat by returning true.
 */
public class TimerHandler extends Handler {

    public interface CallBack {
        boolean onTimerExpired();
    }

    private final CallBack callBack;
    private long interval;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (callBack != null && callBack.onTimerExpired()) {
                // Reposts itself, so a callback that keeps returning true repeats every interval
                // milliseconds.
                postDelayed(this, interval);
            }
        }
    };

    public TimerHandler(CallBack callBack) {
        super(Looper.getMainLooper());
        this.callBack = callBack;
    }

    public final void startTimer(long delayMillis) {
        // Stored before the post so that repeats use the new delay.
        interval = delayMillis;
        // Removes any pending tick, so calling startTimer twice leaves one timer, not two.
        stopTimer();
        postDelayed(tick, delayMillis);
    }

    public final void stopTimer() {
        removeCallbacks(tick);
    }
}
