package com.qihoo.gamecenter.sdk.support.center;

import android.content.Context;

import com.qihoo.gamecenter.sdk.social.plugin.tasks.ServerTask;

/**
 * 向游戏中心服务器请求本功能的数据
 */
public class CheckNewCompetitionMsgTask extends ServerTask {

    public CheckNewCompetitionMsgTask(Context context) {
    }
}
