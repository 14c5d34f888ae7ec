/*
 * Forwards the intent it was started with to Matrix under function code 2070, then closes itself
 * at once. If reading an extra from the intent throws, it finishes without forwarding.
 */
package com.vellalia.qihoo.gamecenter.sdk.demosp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

/**
 * WXCallback透传Activity，该类与微信回调相关，请勿随意修改
 */
public class WXEntryActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		try {
			intent.getStringExtra("try");
		} catch (Throwable e) {
			finish();
			return;
		}
		intent.putExtra("function_code", 2070);// 透传给Matrix处理
		Matrix.execute(this, intent, null);
		finish();
	}
}
