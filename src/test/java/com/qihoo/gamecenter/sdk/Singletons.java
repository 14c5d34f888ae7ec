package com.qihoo.gamecenter.sdk;

import java.lang.reflect.Field;

/** Robolectric keeps static state between tests: each test sets the SDK's singletons and state anew. */
public final class Singletons {
    public static void set(Object owner, Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
