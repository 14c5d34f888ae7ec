/*
 * Sends a task's arguments to the server's /api endpoint as a GET query and passes the reply to
 * the callback. execute builds the query on the calling thread, then starts a new sdk-task thread
 * for each call. The callback runs on that thread.
 */
package com.qihoo.gamecenter.sdk.social.plugin.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.Tasks;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 向游戏中心服务器的接口请求数据：intent 里的值（含 function_code）和任务自己的参数作为请求参数，
 * 服务器的应答交给回调。请求在后台线程进行，回调也在那个线程。
 * 子类构造时收到的 context 与 execute 收到的是同一个，请求用后者。
 */
public class ServerTask implements Tasks.DataTask {
    /**
     * Filled by subclass constructors. An entry overrides an intent extra with the same key, and a
     * null or empty value is left out.
     */
    protected final Map<String, String> params = new LinkedHashMap<String, String>();

    @Override
    public void execute(final Context context, Intent args, final IDispatcherCallback callback) {
        final String query = query(args);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = HttpServerAgent.getWithParam(context, SdkConfig.getServerUrl() + "/api", query);
                if (callback != null) {
                    callback.onFinished(answer);
                }
            }
        }, "sdk-task").start();
    }

    private String query(Intent args) {
        Map<String, String> all = new LinkedHashMap<String, String>();
        Bundle extras = args == null ? null : args.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Each extra is turned into text with String.valueOf, so int and other non-string
                // values are sent as well.
                all.put(key, String.valueOf(extras.get(key)));
            }
        }
        all.putAll(params);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (!TextUtils.isEmpty(e.getValue())) {
                // Example: the extra function_code=5 and the param qid=a b give
                // function_code=5&qid=a%20b, with extras first and params after.
                sb.append(sb.length() == 0 ? "" : "&").append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
            }
        }
        return sb.toString();
    }
}
