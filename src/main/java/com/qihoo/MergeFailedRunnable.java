/*
 * Runs when merging or checking a patched apk fails: it logs the file name and deletes the file at
 * apkPath, if one was set, so the bad output is never installed.
 */
package com.qihoo;

import com.qihoo.update.model.UpdateInfo;
import com.qihoo.utils.DiffLog;

import java.io.File;

/**
 * 合并或校验失败：报告失败，删掉坏的输出，不安装
 */
class MergeFailedRunnable implements Runnable {
    final PatchUpdater owner;
    final UpdateInfo info;

    MergeFailedRunnable(PatchUpdater owner, UpdateInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        DiffLog.print("DiffUpdate", "mergeApk failed " + info.fileName);
        if (info.apkPath != null) {
            new File(info.apkPath).delete();
        }
    }
}
