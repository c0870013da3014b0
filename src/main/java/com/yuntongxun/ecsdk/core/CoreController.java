/*
 * Static switches: putValue forwards to KeyValueStore, and a process-wide enabled flag starts true
 * until setEnabled changes it.
 */
package com.yuntongxun.ecsdk.core;

/**
 * Server choice and the small switches that the connection passes on.
 */
public class CoreController {

    /** The ordinal goes to the engine. */
    public enum CoreServerType {
        /**
         * PRODUCE is ordinal 0 and SANDBOX 1; reordering them changes the value sent.
         */
        PRODUCE, SANDBOX
    }

    private static boolean enabled = true;

    public static void putValue(String key, String value) {
        KeyValueStore.put(key, value);
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
