package com.qihoo.gamecenter.sdk.support.center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.LauncherHost;

/**
 * 退出游戏的选择：0 继续游戏，1 退出游戏
 */
public class SystemMessagePage extends DialogPage {

    @Override
    public void run(LauncherHost host, final Intent args) {
        final Activity activity = (Activity) host;
        final String[] labels = {"继续游戏", "退出游戏"};
        new AlertDialog.Builder(activity)
                .setTitle("要退出游戏吗？")
                .setCancelable(false)
                .setItems(labels, (dialog, which) -> answer(activity, args, which, labels[which]))
                .show();
    }
}
