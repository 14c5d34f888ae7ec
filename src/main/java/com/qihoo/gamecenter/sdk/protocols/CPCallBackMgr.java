/*
 * Callback type the game passes to Matrix.setActivity to receive SDK messages by function code.
 */
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {

    /** 游戏（CP）接收 SDK 通知的回调 */
    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String message);
    }
}
