/*
 * Stand-in: the billing service's dispatcher, which gets every function code with the 0x400 bit
 * (QdSdk pays with 1035). It takes no money and answers every payment unpaid,
 * {"error_code":1,"error_msg":"未支付"}; only a test's own call to setAnswerPaid(true) makes it
 * answer paid, {"error_code":0}. A page call answers the caller's callback and closes the launcher.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LauncherHost;

public class PayDispatcher implements Dispatcher {
    private static volatile boolean answerPaid;

    /** Tests only. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    @Override
    public void startOutSDK(LauncherHost launcherActivity, int functionCode, Intent args) {
        answer(CallbackRegistry.get(args.getLongExtra("callback_id", 0)));
        ((Activity) launcherActivity).finish();
    }

    @Override
    public void execute(Context context, int functionCode, Intent args, IDispatcherCallback callback) {
        answer(callback);
    }

    private static void answer(IDispatcherCallback cb) {
        if (cb != null) {
            cb.onFinished(answerPaid ? "{\"error_code\":0}" : "{\"error_code\":1,\"error_msg\":\"未支付\"}");
        }
    }
}
