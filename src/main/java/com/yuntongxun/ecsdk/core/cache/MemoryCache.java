/*
 * An LruCache limited to 100 entries, where each entry counts as one because sizeOf is not
 * overridden.
 */
package com.yuntongxun.ecsdk.core.cache;

import android.util.LruCache;

/**
 * Small in-memory cache of recently used values.
 */
public class MemoryCache<K, V> extends LruCache<K, V> {

    public MemoryCache() {
        super(100);
    }

    public final boolean containsKey(K key) {
        return get(key) != null;
    }
}
