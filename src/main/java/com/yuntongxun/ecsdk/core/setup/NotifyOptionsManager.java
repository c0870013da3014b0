/*
 * Keeps one ECNotifyOptions for the whole process and decides from its enabled flag whether
 * notifications are shown.
 */
package com.yuntongxun.ecsdk.core.setup;

import com.yuntongxun.ecsdk.ECNotifyOptions;

/**
 * How the SDK shows message notifications.
 */
public final class NotifyOptionsManager {

    private static ECNotifyOptions options = new ECNotifyOptions();

    private NotifyOptionsManager() {
    }

    public static void load() {
        if (options == null) {
            options = new ECNotifyOptions();
        }
    }

    public static void setOptions(ECNotifyOptions newOptions) {
        // Null is accepted; isShowNotification then answers false until load creates default
        // options again.
        options = newOptions;
    }

    public static boolean isShowNotification() {
        return options != null && options.isEnabledNotify();
    }
}
