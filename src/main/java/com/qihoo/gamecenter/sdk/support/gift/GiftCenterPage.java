package com.qihoo.gamecenter.sdk.support.gift;

import com.qihoo.gamecenter.sdk.support.center.GameCenterPage;

/**
 * 游戏中心的网页
 */
public class GiftCenterPage extends GameCenterPage {
}
