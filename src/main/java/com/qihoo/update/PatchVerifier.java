package com.qihoo.update;

import com.qihoo.update.model.UpdateInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 校验新 apk 的 md5
 */
public class PatchVerifier {

    private static MessageDigest digest;

    public static synchronized void prepare() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized boolean verify(UpdateInfo info) {
        if (info.apkPath == null || info.md5 == null) {
            return false;
        }
        digest.reset();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(info.apkPath)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        String md5 = String.format("%032x", new BigInteger(1, digest.digest()));
        return md5.equalsIgnoreCase(info.md5);
    }
}
