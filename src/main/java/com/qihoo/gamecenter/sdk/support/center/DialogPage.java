package com.qihoo.gamecenter.sdk.support.center;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对话框页面：用户的选择以 {"which": n, "label": text} 交给调用方的回调，然后关闭页面
 */
public abstract class DialogPage implements Tasks.PageTask {

    protected static void answer(Activity activity, Intent args, int which, String label) {
        IDispatcherCallback cb = CallbackRegistry.get(args.getLongExtra("callback_id", 0));
        if (cb != null) {
            try {
                cb.onFinished(new JSONObject().put("which", which).put("label", label).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        activity.finish();
    }
}
