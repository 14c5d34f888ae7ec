/*
 * Decodes an image stream into a Bitmap. RGB_565 uses two bytes per pixel, against four for
 * ARGB_8888. Returns null when the stream cannot be decoded.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapUtils {

    /** alpha 为 false 时用不带透明度的 RGB_565，省内存 */
    public static Bitmap decodeStream(InputStream input, boolean alpha) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(input, null, options);
    }
}
