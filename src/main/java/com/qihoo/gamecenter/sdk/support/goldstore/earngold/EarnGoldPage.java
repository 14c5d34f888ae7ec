package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import com.qihoo.gamecenter.sdk.support.center.GameCenterPage;

/**
 * 游戏中心的网页
 */
public class EarnGoldPage extends GameCenterPage {
}
