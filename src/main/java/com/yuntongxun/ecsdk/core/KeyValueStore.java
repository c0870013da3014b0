/*
 * Process-wide map from a key to any object, with every access guarded by the class lock. Readers
 * convert on the way out: getBoolean gives null unless a Boolean was stored, while getString and
 * getToken turn a missing value into "" and anything else into its String.valueOf.
 */
package com.yuntongxun.ecsdk.core;

import java.util.HashMap;

/**
 * In-memory store of short values shared inside the SDK (feature flags, room ids, the token).
 */
public final class KeyValueStore {

    private static final HashMap<String, Object> values = new HashMap<String, Object>();

    private KeyValueStore() {
    }

    public static synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public static synchronized Boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public static synchronized String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static synchronized String getToken() {
        Object value = values.get("token");
        return value == null ? "" : String.valueOf(value);
    }
}
