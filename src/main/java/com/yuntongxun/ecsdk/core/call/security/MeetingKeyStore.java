/*
 * Holds one meeting key in a static field behind a private constructor; setting and deleting are
 * synchronized on the class so that the two never interleave across threads.
 */
package com.yuntongxun.ecsdk.core.call.security;

/**
 * The secret key of the current encrypted meeting, held in memory.
 */
public final class MeetingKeyStore {

    private static String secretKey;

    private MeetingKeyStore() {
    }

    public static synchronized void setSecretKey(String key) {
        secretKey = key;
    }

    /** True when a key was held. */
    public static synchronized boolean deleteSecretKey() {
        boolean had = secretKey != null;
        secretKey = null;
        return had;
    }
}
