package com.qihoo.gamecenter.sdk.support.share3rd;

import com.qihoo.gamecenter.sdk.support.center.GameCenterPage;

/**
 * 游戏中心的网页
 */
public class ShareToPage extends GameCenterPage {
}
