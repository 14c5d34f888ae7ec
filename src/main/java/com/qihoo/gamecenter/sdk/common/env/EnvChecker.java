/*
 * Reports availability only from the process-wide initialized flag; the context is not used.
 */
package com.qihoo.gamecenter.sdk.common.env;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.state.SdkState;

/**
 * SDK 的运行环境：Application 里初始化过 SDK 才可用
 */
public class EnvChecker {

    public static boolean isAvailable(Context ctx) {
        return SdkState.isInitialized();
    }
}
