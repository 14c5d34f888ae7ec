package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 插件的本地设置，未设置的值为 0
 */
public class PreferenceUtils {

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("com.qihoo.gamecenter.sdk.social", Context.MODE_PRIVATE);
	}

	public static int getInt(Context ctx, String key) {
		return prefs(ctx).getInt(key, 0);
	}

	public static void putInt(Context ctx, String key, int value) {
		prefs(ctx).edit().putInt(key, value).apply();
	}

	public static long getLong(Context ctx, String key) {
		return prefs(ctx).getLong(key, 0);
	}

	public static void putLong(Context ctx, String key, long value) {
		prefs(ctx).edit().putLong(key, value).apply();
	}
}
