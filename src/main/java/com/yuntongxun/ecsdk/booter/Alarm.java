/*
 * A class that cannot be instantiated and whose scheduleNext returns at once, with nothing to
 * start or stop.
 */
package com.yuntongxun.ecsdk.booter;

import android.content.Context;

/**
 * Keep-alive alarm of the connection; the connection stand-in needs no keep-alive, so nothing is
 * scheduled.
 */
public final class Alarm {

    private Alarm() {
    }

    public static void scheduleNext(Context context) {
    }
}
