/*
 * Adds qid and phone to the request parameters; ServerTask leaves out whichever one is null or
 * empty.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import com.qihoo.gamecenter.sdk.social.plugin.tasks.ServerTask;

/**
 * 向游戏中心服务器请求一个好友的信息：按 qid，qid 为空时按手机号
 */
public class FriendInfoTask extends ServerTask {

    public FriendInfoTask(String qid, String phone) {
        params.put("qid", qid);
        params.put("phone", phone);
    }
}
