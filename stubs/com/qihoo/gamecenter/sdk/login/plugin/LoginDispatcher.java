/*
 * Stand-in: the sign-in service's dispatcher, which gets every function code with the 0x100 bit.
 * A page call opens the stand-in LoginPage; a data call signs in at once and answers the callback.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LauncherHost;
import com.qihoo.gamecenter.sdk.login.plugin.pages.LoginPage;

public class LoginDispatcher implements Dispatcher {

    @Override
    public void startOutSDK(LauncherHost launcherActivity, int functionCode, Intent args) {
        new LoginPage().run(launcherActivity, args);
    }

    @Override
    public void execute(Context context, int functionCode, Intent args, IDispatcherCallback callback) {
        String answer = LoginPage.signIn();
        if (callback != null) {
            callback.onFinished(answer);
        }
    }
}
