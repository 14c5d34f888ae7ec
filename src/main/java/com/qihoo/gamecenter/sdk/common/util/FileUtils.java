/*
 * Copies a stream into a file in 8 KB chunks, overwriting it. The output is closed even on
 * failure, and the input is left for the caller to close.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void saveStream(InputStream input, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
