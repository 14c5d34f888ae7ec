/*
 * Direct pass-through to android.util.Base64, so decode throws IllegalArgumentException on bad
 * input just as the platform call does.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

/**
 * flags 同 android.util.Base64
 */
public class Base64Util {

    public static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }

    public static byte[] decode(String input, int flags) {
        return Base64.decode(input, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }
}
