/*
 * Private SharedPreferences file for the SDK cache; GameFlags also reads ints from it through
 * prefs.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地缓存，值为 null 时删除该项
 */
public class CacheStore {

    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("com.qihoo.gamecenter.sdk.cache", Context.MODE_PRIVATE);
    }

    public static void put(Context ctx, String key, String value) {
        // A null value removes the key instead of storing null, so later reads get their default.
        if (value == null) {
            prefs(ctx).edit().remove(key).apply();
        } else {
            prefs(ctx).edit().putString(key, value).apply();
        }
    }
}
