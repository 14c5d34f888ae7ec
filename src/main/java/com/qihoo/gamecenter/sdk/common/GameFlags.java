/*
 * Reads module flags as ints from the SDK cache file that CacheStore opens; a flag never written
 * reads as 0.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

/**
 * 游戏模块的标识（存在 SDK 缓存里，未设置为 0）：为 1 时该模块有变更缓存
 */
public class GameFlags {

    public static int getPackageFlag(Context ctx) {
        return CacheStore.prefs(ctx).getInt("package_flag", 0);
    }

    public static int getPurchaseFlag(Context ctx) {
        return CacheStore.prefs(ctx).getInt("purchase_flag", 0);
    }
}
