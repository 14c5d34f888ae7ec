/*
 * Reads the device's ANDROID_ID from secure settings through the context's content resolver.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    /** 设备标识（ANDROID_ID），取不到时为 null */
    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
