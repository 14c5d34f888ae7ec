package com.qihoo.gamecenter.sdk.social.plugin.tasks;

/**
 * 向游戏中心服务器请求本功能的数据
 */
public class VipCenterTask extends ServerTask {
}
