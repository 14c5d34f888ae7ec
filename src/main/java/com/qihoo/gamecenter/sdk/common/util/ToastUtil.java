/*
 * Shows a toast at the given gravity with zero offsets; the short form uses LENGTH_SHORT at the
 * bottom. It must be called on a thread that has a Looper.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context ctx, String text) {
        show(ctx, text, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    public static void show(Context ctx, String text, int duration, int gravity) {
        Toast toast = Toast.makeText(ctx, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
