/*
 * Stand-in: the sign-in service's login page (code 263 and the other login codes). It asks for
 * nothing: it marks login as called, signs the user in with a locally made session, answers the
 * caller's callback with {"errno":0,"data":{"qt":..,"access_token":..}} and closes the launcher.
 */
package com.qihoo.gamecenter.sdk.login.plugin.pages;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LauncherHost;
import com.qihoo.gamecenter.sdk.common.Tasks;
import com.qihoo.gamecenter.sdk.common.state.SdkState;
import com.qihoo.gamecenter.sdk.login.plugin.session.LoginSession;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage implements Tasks.PageTask {

    @Override
    public void run(LauncherHost host, Intent args) {
        IDispatcherCallback cb = CallbackRegistry.get(args.getLongExtra("callback_id", 0));
        String answer = signIn();
        if (cb != null) {
            cb.onFinished(answer);
        }
        ((Activity) host).finish();
    }

    public static String signIn() {
        SdkState.setLoginCalled();
        String qt = UUID.randomUUID().toString();
        String accessToken = UUID.randomUUID().toString();
        LoginSession.start(qt, accessToken);
        try {
            return new JSONObject().put("errno", 0)
                    .put("data", new JSONObject().put("qt", qt).put("access_token", accessToken)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
