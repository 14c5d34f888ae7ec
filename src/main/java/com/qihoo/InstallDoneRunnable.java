/*
 * Hands a finished apk to the system installer. run takes the context and apk path from its task
 * and calls the static startInstaller, which MergeSucceededRunnable also calls directly.
 */
package com.qihoo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.utils.DiffLog;

import java.io.File;

/**
 * 校验通过，把 apk 交给系统安装器
 */
class InstallDoneRunnable implements Runnable {
    final InstallTask task;

    InstallDoneRunnable(InstallTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        startInstaller(task.context, task.info.apkPath);
    }

    static void startInstaller(Context context, String apkPath) {
        DiffLog.print("DiffUpdate", "install " + apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // The context may be any Context, not only an Activity, and starting an activity from
        // outside an Activity needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
