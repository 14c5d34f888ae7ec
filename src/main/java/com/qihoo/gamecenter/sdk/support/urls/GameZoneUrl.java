package com.qihoo.gamecenter.sdk.support.urls;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;

/**
 * 游戏中心网页的地址，都在服务器地址设置之下
 */
public class GameZoneUrl {

    public static String build(Context ctx) {
        return page(ctx, "gamezone");
    }

    public static String page(Context ctx, String name) {
        return SdkConfig.getServerUrl() + "/" + name + "?pkg=" + ctx.getPackageName();
    }
}
