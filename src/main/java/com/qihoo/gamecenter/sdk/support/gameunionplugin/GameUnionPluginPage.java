package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import com.qihoo.gamecenter.sdk.support.center.GameCenterPage;

/**
 * 游戏中心的网页
 */
public class GameUnionPluginPage extends GameCenterPage {
}
