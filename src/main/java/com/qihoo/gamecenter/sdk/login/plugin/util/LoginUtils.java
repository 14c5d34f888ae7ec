package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * 登录插件工具类的基类
 */
public class LoginUtils {
}
