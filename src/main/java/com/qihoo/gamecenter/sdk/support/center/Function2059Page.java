package com.qihoo.gamecenter.sdk.support.center;

/**
 * 游戏中心的网页
 */
public class Function2059Page extends GameCenterPage {
}
