package com.qihoo.gamecenter.sdk.suspend.personal;

import com.qihoo.gamecenter.sdk.support.center.GameCenterPage;

/**
 * 游戏中心的网页
 */
public class PersonalCenterPage extends GameCenterPage {
}
