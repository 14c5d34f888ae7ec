package com.vellalia.qihoo.gamecenter.sdk.demosp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.vellalia.ad.MobAd;
import com.vellalia.callback.LcaoPayCallback;
import com.vellalia.sdk.QdSdk;

/**
 * 游戏的主界面：购买道具、退出游戏
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		QdSdk.getInstance().onCreate(this);
		QdSdk.getInstance().setMobad(new MobAd());
		final TextView result = findViewById(R.id.result);
		findViewById(R.id.buy).setOnClickListener(v -> QdSdk.getInstance().pay("demo" + System.currentTimeMillis(), "1",
				getString(R.string.item_name), 100, new LcaoPayCallback() {
					@Override
					public void paySuccess(String orderId, String payCode) {
						result.setText(getString(R.string.pay_success, orderId));
					}

					@Override
					public void payCancel() {
						result.setText(R.string.pay_cancel);
					}

					@Override
					public void payFaild(String msg) {
						result.setText(getString(R.string.pay_failed, msg));
					}
				}));
		findViewById(R.id.quit).setOnClickListener(v -> QdSdk.getInstance().onExit(this::finish));
	}

	@Override
	protected void onResume() {
		super.onResume();
		QdSdk.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		QdSdk.getInstance().onPause();
	}
}
