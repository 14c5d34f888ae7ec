package com.qihoo.gamecenter.sdk.support.goldstore.giftdetail;

import com.qihoo.gamecenter.sdk.support.center.GameCenterPage;

/**
 * 游戏中心的网页
 */
public class GiftDetailPage extends GameCenterPage {
}
