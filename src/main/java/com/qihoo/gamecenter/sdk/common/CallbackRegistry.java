/*
 * Lets a callback cross Activity boundaries: register gives each call the next id from a counter
 * starting at 1, the id travels in an Intent, and get recovers the callback.
 */
package com.qihoo.gamecenter.sdk.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 跨 Activity 传递回调：Intent 里只带 callback_id，页面用它取回回调
 */
public class CallbackRegistry {

    private static final AtomicLong nextId = new AtomicLong();
    private static final Map<Long, IDispatcherCallback> callbacks = new ConcurrentHashMap<Long, IDispatcherCallback>();

    public static long register(IDispatcherCallback cb) {
        long id = nextId.incrementAndGet();
        // A null callback still uses up an id, but get returns null for it.
        if (cb != null) {
            callbacks.put(id, cb);
        }
        return id;
    }

    public static IDispatcherCallback get(long id) {
        return callbacks.get(id);
    }
}
