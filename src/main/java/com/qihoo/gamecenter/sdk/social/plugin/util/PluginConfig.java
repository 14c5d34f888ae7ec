package com.qihoo.gamecenter.sdk.social.plugin.util;

/**
 * 插件的开关
 */
public class PluginConfig {
	/** 社交模块可以转到支付模块 */
	public static boolean payEnabled = true;
}
