/*
 * Base for tasks that hand text to another app. A subclass builds the Intent, and execute starts
 * it as a new task and tells the callback whether an app took it. All of this runs on the caller's
 * thread.
 */
package com.qihoo.gamecenter.sdk.social.plugin.tasks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.Tasks;
import com.qihoo.gamecenter.sdk.social.plugin.util.CloseUtils;

/**
 * 通过别的应用（短信、QQ、微信、微博）邀请或分享：把 Intent 交给那个应用，回调收到能否交出
 * （{"errno":0} 或 {"errno":-1,...}）。子类构造时收到的 context 与 execute 收到的是同一个。
 */
public abstract class AppShareTask implements Tasks.DataTask {

    protected abstract Intent shareIntent(Intent args);

    @Override
    public void execute(Context context, Intent args, IDispatcherCallback callback) {
        String answer;
        try {
            // The NEW_TASK flag lets any Context start the activity. If no app handles the Intent,
            // ActivityNotFoundException becomes the -1 answer.
            context.startActivity(shareIntent(args).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            answer = CloseUtils.buildErrorJson(0, "");
        } catch (ActivityNotFoundException e) {
            answer = CloseUtils.buildErrorJson(-1, "没有可用的应用");
        }
        if (callback != null) {
            callback.onFinished(answer);
        }
    }

    /** 把 intent 的 content 作为文字发给 pkg 应用 */
    protected static Intent sendText(String pkg, Intent args) {
        // setPackage limits the send to that one app, so if the app is missing the result is the
        // -1 answer.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg)
                .putExtra(Intent.EXTRA_TEXT, args.getStringExtra("content"));
    }
}
