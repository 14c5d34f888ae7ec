package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.util.Log;

/**
 * SDK 的日志：消息由各段拼接而成
 */
public class Logger {

	public static void log(String tag, Object... msgs) {
		d(tag, msgs);
	}

	public static void debug(String tag, Object... msgs) {
		d(tag, msgs);
	}

	public static void d(String tag, Object... msgs) {
		StringBuilder sb = new StringBuilder();
		for (Object msg : msgs) {
			sb.append(msg);
		}
		Log.d(tag, sb.toString());
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void e(String tag, String msg, Throwable t) {
		error(tag, msg, t);
	}
}
