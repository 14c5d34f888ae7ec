/*
 * Logs the function code and forwards the result to the wrapped callback; the context and args it
 * receives are not kept.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.social.plugin.util.Logger;

/**
 * 回调的代理：只持有调用方的回调，把结果转给它
 */
class CallbackProxy implements IDispatcherCallback {
    private final int functionCode;
    private final IDispatcherCallback callback;

    CallbackProxy(Object context, Intent args, int functionCode, IDispatcherCallback callback) {
        this.functionCode = functionCode;
        this.callback = callback;
    }

    @Override
    public void onFinished(String data) {
        Logger.log("DispatcherSocial", "callback of fc = ", functionCode);
        // callback must not be null, because it is called without a check.
        callback.onFinished(data);
    }
}
