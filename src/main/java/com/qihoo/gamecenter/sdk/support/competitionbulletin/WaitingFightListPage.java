package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.support.center.GameCenterPage;

/**
 * 游戏中心的网页
 */
public class WaitingFightListPage extends GameCenterPage {
}
