/*
 * Version name and numeric code constants of this SDK build.
 */
package com.qihoo.gamecenter.sdk.common;

public class SDKVersion {
    public static final String SDK_NEW_VERSION_NAME = "1.0.0";
    public static final int SDK_NEW_VERSION_CODE = 100;
}
