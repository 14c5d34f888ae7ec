package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.social.plugin.tasks.AppShareTask;

/**
 * 分享到新浪微博：把 content 交给该应用
 */
public class SinaWeiboShareTask extends AppShareTask {

    public SinaWeiboShareTask(Context context) {
    }

    @Override
    protected Intent shareIntent(Intent args) {
        return sendText("com.sina.weibo", args);
    }
}
