/*
 * Groups the SDK's broadcast receivers. AlarmReceiver's static methods only set or clear the
 * started flag and schedule nothing, and its onReceive does nothing with any broadcast.
 */
package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The SDK's broadcast receivers.
 */
public final class CCPReceivers {

    private CCPReceivers() {
    }

    /** Keep-alive alarm receiver; the connection stand-in needs no keep-alive. */
    public static class AlarmReceiver extends BroadcastReceiver {

        /**
         * Static, so one value is shared by all receiver instances in the process; startAlarm sets
         * it and stopAlarm clears it.
         */
        private static boolean started;

        public static void startAlarm(Context context) {
            started = true;
        }

        public static void scheduleAlarm(Context context) {
        }

        public static void stopAlarm(Context context) {
            started = false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
