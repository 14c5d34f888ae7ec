package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import com.qihoo.gamecenter.sdk.support.center.GameCenterPage;

/**
 * 游戏中心的网页
 */
public class ExchangeLogPage extends GameCenterPage {
}
