package com.qihoo.gamecenter.sdk.support.center;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.urls.GameZoneUrl;

/**
 * 游戏中心的网页：每个页面类打开服务器上以它命名的页面
 */
public class GameCenterPage extends WebPage {

    @Override
    protected String pageUrl(Context context, Intent args) {
        return GameZoneUrl.page(context, getClass().getSimpleName());
    }
}
