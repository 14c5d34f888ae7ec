package com.qihoo.patch.merge;

import com.qihoo.update.model.UpdateInfo;
import com.qihoo.utils.DiffLog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.sigpipe.jbsdiff.Patch;

/**
 * 把 bsdiff 补丁（.patch / .patch2）合并到已安装的 apk 上，得到新 apk
 */
public class PatchMerger {

    private static final PatchMerger instance = new PatchMerger();

    public static PatchMerger getInstance() {
        return instance;
    }

    public boolean merge(UpdateInfo info) {
        try (OutputStream out = new FileOutputStream(info.apkPath)) {
            byte[] oldApk = Files.readAllBytes(Paths.get(info.oldApkPath));
            byte[] patch = Files.readAllBytes(Paths.get(info.patchPath));
            Patch.patch(oldApk, patch, out);
            return true;
        } catch (Exception e) {
            DiffLog.print("DiffUpdate", "merge failed: " + e);
            return false;
        }
    }
}
