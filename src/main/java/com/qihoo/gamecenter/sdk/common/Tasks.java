/*
 * Two task shapes for dispatching: PageTask draws inside a container Activity, and DataTask has no
 * UI and reports through a callback.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

public class Tasks {

    /** 在容器 Activity 里显示的页面 */
    public interface PageTask {
        void run(LauncherHost host, Intent args);
    }

    /** 不带界面的数据任务，结果交给回调 */
    public interface DataTask {
        void execute(Context context, Intent args, IDispatcherCallback callback);
    }
}
