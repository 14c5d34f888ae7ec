package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

/**
 * 服务器返回错误时提示用户：有错误信息时显示它，否则显示调用方的提示
 */
public class ServerErrorHandler {

	public static void handle(Context ctx, String errno, String tips, String msg, boolean longToast) {
		Logger.d("ServerErrorHandler", "errno = ", errno, ", msg = ", msg);
		String text = TextUtils.isEmpty(msg) ? tips : msg;
		if (ctx != null && !TextUtils.isEmpty(text)) {
			ToastUtil.show(ctx, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, Gravity.BOTTOM);
		}
	}
}
