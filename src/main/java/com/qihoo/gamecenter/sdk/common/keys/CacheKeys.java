/*
 * Cache key names for the points, package and purchase change entries of the game modules.
 */
package com.qihoo.gamecenter.sdk.common.keys;

/**
 * 游戏模块缓存的键
 */
public class CacheKeys {
    public static final String POINTS_CHANGE = "points_change";
    public static final String PACKAGE_CHANGE = "package_change";
    public static final String PURCHASE_CHANGE = "purchase_change";
}
