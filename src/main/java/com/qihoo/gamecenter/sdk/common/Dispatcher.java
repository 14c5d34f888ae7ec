/*
 * Both SDK entry points route through this contract: Matrix calls execute, and ContainerActivity
 * calls startOutSDK with itself as host.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * 按功能码分发 SDK 调用：startOutSDK 在容器 Activity 里打开页面，execute 执行数据任务
 */
public interface Dispatcher {
    void startOutSDK(LauncherHost launcherActivity, int functionCode, Intent args);

    void execute(Context context, int functionCode, Intent args, IDispatcherCallback callback);
}
