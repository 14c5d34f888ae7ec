package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 系统消息的状态：是否有新消息
 */
public class SystemMessageManager {
    private static SystemMessageManager instance;
    private final SharedPreferences prefs;

    private SystemMessageManager(Context ctx) {
        prefs = ctx.getSharedPreferences("com.qihoo.gamecenter.sdk.systemmessage", Context.MODE_PRIVATE);
    }

    public static synchronized SystemMessageManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new SystemMessageManager(ctx.getApplicationContext());
        }
        return instance;
    }

    public void setHasNew(boolean hasNew) {
        prefs.edit().putBoolean("has_new", hasNew).apply();
    }
}
