/*
 * Runs after a merged apk passes its check and opens the system installer on info.apkPath through
 * InstallDoneRunnable.startInstaller, using the context given at construction.
 */
package com.qihoo;

import android.content.Context;

import com.qihoo.update.model.UpdateInfo;

/**
 * 合并并校验成功，安装新 apk
 */
class MergeSucceededRunnable implements Runnable {
    final PatchUpdater owner;
    final Context context;
    final UpdateInfo info;

    MergeSucceededRunnable(PatchUpdater owner, Context context, UpdateInfo info) {
        this.owner = owner;
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        InstallDoneRunnable.startInstaller(context, info.apkPath);
    }
}
