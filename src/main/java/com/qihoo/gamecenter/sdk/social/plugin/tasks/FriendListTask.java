/*
 * Adds no parameters of its own, so only the intent extras are sent.
 */
package com.qihoo.gamecenter.sdk.social.plugin.tasks;

import android.content.Context;

/**
 * 向游戏中心服务器请求本功能的数据
 */
public class FriendListTask extends ServerTask {

    public FriendListTask(Context context) {
    }
}
