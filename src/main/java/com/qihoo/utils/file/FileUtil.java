package com.qihoo.utils.file;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /** 删除文件，相对路径按应用的 files 目录算 */
    public static boolean deleteFile(Context context, String path) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(context.getFilesDir(), path);
        }
        return file.delete();
    }
}
