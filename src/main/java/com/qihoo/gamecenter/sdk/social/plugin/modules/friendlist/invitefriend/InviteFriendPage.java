package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import com.qihoo.gamecenter.sdk.support.center.GameCenterPage;

/**
 * 游戏中心的网页
 */
public class InviteFriendPage extends GameCenterPage {
}
