package com.qihoo.gamecenter.sdk.common;

/**
 * 承载 SDK 页面的 Activity（容器 Activity）
 */
public interface LauncherHost {
}
