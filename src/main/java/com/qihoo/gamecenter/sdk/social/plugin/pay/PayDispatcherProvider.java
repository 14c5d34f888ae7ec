/*
 * Returns a new PayDispatcher on every call; callers that want one shared instance must keep it.
 */
package com.qihoo.gamecenter.sdk.social.plugin.pay;

import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.pay.PayDispatcher;

/**
 * 提供支付模块的分发器
 */
public class PayDispatcherProvider {

    public static Dispatcher get() {
        return new PayDispatcher();
    }
}
