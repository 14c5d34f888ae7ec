/*
 * Sends the content extra as plain text only to the one package named in shareIntent, through
 * AppShareTask.sendText.
 */
package com.qihoo.gamecenter.sdk.social.plugin.tasks;

import android.content.Context;
import android.content.Intent;

/**
 * 用微信邀请：把 content 交给该应用
 */
public class InviteFromWeixinTask extends AppShareTask {

    public InviteFromWeixinTask(Context context) {
    }

    @Override
    protected Intent shareIntent(Intent args) {
        return sendText("com.tencent.mm", args);
    }
}
