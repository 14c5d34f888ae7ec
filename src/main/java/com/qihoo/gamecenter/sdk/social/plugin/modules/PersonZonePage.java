/*
 * Shows a non-cancelable alert in the host Activity, using the intent's title, text and button
 * label. Pressing the button answers through DialogPage.answer with 0 and the label.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.LauncherHost;
import com.qihoo.gamecenter.sdk.support.center.DialogPage;

/**
 * CloseUtils.showSdkDialog 的对话框：标题 dlg_title，内容 dlg_text，一个按钮 dlg_okbtn_txt
 */
public class PersonZonePage extends DialogPage {

    @Override
    public void run(LauncherHost host, final Intent args) {
        // The host must be an Activity, as ContainerActivity is.
        final Activity activity = (Activity) host;
        final String ok = args.getStringExtra("dlg_okbtn_txt");
        new AlertDialog.Builder(activity)
                .setTitle(args.getStringExtra("dlg_title"))
                .setMessage(args.getStringExtra("dlg_text"))
                .setCancelable(false)
                .setPositiveButton(ok, (dialog, which) -> answer(activity, args, 0, ok))
                .show();
    }
}
