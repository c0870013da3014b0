/*
 * Two process-wide boolean flags, both false at start, each read and written under the class lock
 * so every thread sees the latest value.
 */
package com.yuntongxun.ecsdk.core.call;

/**
 * Whether a call is being watched (kept active / monitored) while it runs.
 */
public class CallWatchState {

    private static boolean active;
    private static boolean monitoring;

    public static synchronized boolean isActive() {
        return active;
    }

    public static synchronized void setActive(boolean value) {
        active = value;
    }

    public static synchronized boolean isMonitoring() {
        return monitoring;
    }

    public static synchronized void setMonitoring(boolean value) {
        monitoring = value;
    }
}
