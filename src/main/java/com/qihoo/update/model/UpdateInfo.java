package com.qihoo.update.model;

import android.text.TextUtils;

import java.io.File;

/**
 * 一次更新的信息
 */
public class UpdateInfo {
    /** 下载的文件名：.apk 为完整包，.patch / .patch2 为差分补丁 */
    public String fileName;
    /** 新 apk 的 md5 */
    public String md5;
    /** 补丁文件路径 */
    public String patchPath;
    /** 已安装的 apk，补丁在它上面合并 */
    public String oldApkPath;
    /** 新 apk 的路径：完整包所在处，或补丁合并的输出 */
    public String apkPath;

    public boolean isPatchAvailable() {
        return !TextUtils.isEmpty(patchPath) && new File(patchPath).isFile();
    }
}
