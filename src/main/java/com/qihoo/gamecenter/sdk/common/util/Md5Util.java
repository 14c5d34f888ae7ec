/*
 * Hashes UTF-8 text with MD5 and returns 32 lowercase hex digits.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /** 小写十六进制的 md5；null 或空串返回空串 */
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x restores leading zeros that BigInteger drops: a digest whose first byte is
            // 0x0f would otherwise print only 31 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
