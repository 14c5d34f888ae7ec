/*
 * Container Activity for SDK pages. On creation it sets the orientation from the
 * screen_orientation extra, falling back to the game's default held by Matrix. It then passes
 * itself, function_code (0 when absent) and the whole intent to the shared dispatcher, which picks
 * the page.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.LauncherHost;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.plugin.util.CloseUtils;

/**
 * 显示 SDK 页面的容器 Activity：按 intent 的 function_code 交给分发器
 */
public class ContainerActivity extends Activity implements LauncherHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        CloseUtils.setOrientation(intent.getBooleanExtra("screen_orientation", Matrix.isLandscape()), this);
        Matrix.getDispatcher().startOutSDK(this, intent.getIntExtra("function_code", 0), intent);
    }
}
