package com.qihoo.gamecenter.sdk.common;

/**
 * SDK 调用的结果回调，data 为 JSON 字符串
 */
public interface IDispatcherCallback {
    void onFinished(String data);
}
