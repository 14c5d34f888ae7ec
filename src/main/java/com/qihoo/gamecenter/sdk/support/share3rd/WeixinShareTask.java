package com.qihoo.gamecenter.sdk.support.share3rd;

import com.qihoo.gamecenter.sdk.social.plugin.tasks.ServerTask;

/**
 * 把微信回传的分享结果（WXEntryActivity 转来的 intent）报给游戏中心服务器
 */
public class WeixinShareTask extends ServerTask {
}
