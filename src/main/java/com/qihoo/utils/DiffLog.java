package com.qihoo.utils;

import android.util.Log;

public class DiffLog {

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }
}
