package com.qihoo.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 按投递顺序逐个执行任务的后台线程
 */
public class TaskThread extends HandlerThread {

    private Handler handler;

    public TaskThread(String name) {
        super(name);
    }

    public synchronized void post(Runnable task) {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        handler.post(task);
    }
}
