/*
 * A single process-wide map from string keys to any object, guarded by the instance's lock. Values
 * stay only in memory, so they are gone when the process ends.
 */
package com.pelderex.webrtcclient.common.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Data kept in memory for as long as the app runs, by key, so that screens can share what one of
 * them has loaded.
 */
public class CacheStore {
    /**
     * Created on first use; the synchronized getInstance ensures two threads never create two
     * stores.
     */
    private static CacheStore instance;

    private final Map<String, Object> entries = new HashMap<>();

    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore();
        }
        return instance;
    }

    /** The value kept under the key, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        // The cast is unchecked. A value of another type fails with ClassCastException where the
        // caller assigns it, not here.
        return (T) entries.get(key);
    }

    public synchronized void put(String key, Object value) {
        entries.put(key, value);
    }
}
