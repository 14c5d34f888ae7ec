/*
 * Runs one patch installation on the install thread. When the info has an available .patch or
 * .patch2 file, it asks the owning PatchUpdater to merge it. Otherwise it verifies the info
 * directly and, on success, posts InstallDoneRunnable to the main thread. The owner's shared
 * installing flag keeps two runs from overlapping.
 */
package com.qihoo;

import android.content.Context;

import com.qihoo.update.PatchVerifier;
import com.qihoo.update.model.UpdateInfo;
import com.qihoo.utils.DiffLog;

/**
 * 安装补丁文件
 */
class InstallTask implements Runnable {
    UpdateInfo info;
    Context context;

    final PatchUpdater owner;
    public InstallTask (PatchUpdater owner, Context context, UpdateInfo info) {
        this.owner = owner;
        this.context = context;
        this.info = info ;
        DiffLog.print("DiffUpdate", "InstallMissionRunable() " + this.hashCode());
    }

    @Override
    public void run() {
        // A task that starts while another one holds the flag returns at once; the flag is cleared
        // only by the task that set it.
        if (owner.installing.compareAndSet(false, true)) {
            if (info.isPatchAvailable()
                    && (info.fileName.endsWith(".patch") || info.fileName.endsWith(".patch2"))) {
                owner.mergeApk(context, info);
            } else {
                PatchVerifier.prepare();
                if (PatchVerifier.verify(info)) {
                    owner.mainHandler.post(new InstallDoneRunnable(this));
                }
            }
            owner.installing.set(false);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (info == null) {
            return false;
        }
        UpdateInfo updateinfoObject = (UpdateInfo) object;
        if (updateinfoObject == null) {
            return false;
        }
        // Equality rests only on md5, comparing this task's info with the argument cast to
        // UpdateInfo.
        return info.md5.equals(updateinfoObject.md5);
    }
}
