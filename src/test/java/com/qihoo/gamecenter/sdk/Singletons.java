package com.qihoo.gamecenter.sdk;

import java.lang.reflect.Field;

/** Robolectric keeps static state between tests: each test starts the SDK's singletons anew. */
public final class Singletons {
    public static void reset(Object owner, Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }
}
