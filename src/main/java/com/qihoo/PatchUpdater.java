/*
 * Holds a process-wide updater that queues patch installs on one background TaskThread, started
 * lazily, and reports results on the main thread. install posts an InstallTask, then a deletion
 * task behind it, so the patch file is removed only after that task has run. InstallTask calls
 * back into mergeApk, which merges, calls PatchVerifier.prepare before verify, and posts a failure
 * or success runnable through mainHandler. The installing flag is set by InstallTask, so install
 * returns early only while a task is actually running.
 */
package com.qihoo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.patch.merge.PatchMerger;
import com.qihoo.update.PatchVerifier;
import com.qihoo.update.model.UpdateInfo;
import com.qihoo.utils.DiffLog;
import com.qihoo.utils.file.FileUtil;
import com.qihoo.utils.thread.TaskThread;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 进行补丁的安装
 */

public class PatchUpdater {

    private static PatchUpdater instance = new PatchUpdater();

    public static PatchUpdater getInstance() {
        return instance;
    }

    Handler mainHandler;
    TaskThread installThread ;

    AtomicBoolean installing = new AtomicBoolean(false);

    public PatchUpdater() {
        installThread = null;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void install(Context context, UpdateInfo info) {

        // Tasks that are queued but not yet running pass this check; they are dropped later by
        // InstallTask's own compareAndSet.
        if (installing.get()) {
            //正在安装中，退出
            return;
        }

        // 安装

        if (installThread == null) {
            installThread = new TaskThread("install_thread");
            installThread.start();
        }
        installThread.post(new InstallTask(this, context, info));

        // 删除补丁文件，排在安装任务之后，合并用完再删
        if (!TextUtils.isEmpty(info.patchPath)) {
            installThread.post(() -> FileUtil.deleteFile(context, info.patchPath));
        }
    }

    void mergeApk(Context context, UpdateInfo info) {
        // succeed stays false if either the merge or the verification fails, so both cases lead to
        // MergeFailedRunnable.
        boolean succeed = false;
        DiffLog.print("DiffUpdate", "mergeApk run() begin " + this.hashCode());
        // 合并apk
        if (PatchMerger.getInstance().merge(info)) {
            DiffLog.print("DiffUpdate", "mergeApk merge ok ");
            // 合并成功，校验apk
            PatchVerifier.prepare();
            if (PatchVerifier.verify(info)) {
                succeed = true;
                DiffLog.print("DiffUpdate", "mergeApk check ok 2 ");
            }
        }
        // 合并失败，退出
        if (!succeed) {

            mainHandler.post(new  MergeFailedRunnable(this, info));

            return;
        }

        mainHandler.post(new  MergeSucceededRunnable(this, context, info));
    }

}
