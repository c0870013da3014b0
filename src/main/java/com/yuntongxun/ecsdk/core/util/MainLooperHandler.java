/*
 * Posts to the looper it is given, not always the main one. removeTask and removeRunnable behave
 * the same: each drops every pending post of that runnable. postRunnableDelayed returns
 * Handler.postDelayed's result.
 */
package com.yuntongxun.ecsdk.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler for the SDK's delayed tasks.
 */
public class MainLooperHandler extends Handler {

    public MainLooperHandler(Looper looper) {
        super(looper);
    }

    public final void removeTask(Runnable task) {
        removeCallbacks(task);
    }

    public final void removeRunnable(Runnable task) {
        removeCallbacks(task);
    }

    public final boolean postRunnableDelayed(Runnable task, long delayMillis) {
        return postDelayed(task, delayMillis);
    }
}
