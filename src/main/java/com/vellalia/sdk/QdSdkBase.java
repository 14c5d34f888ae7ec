package com.vellalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.vellalia.ad.MobAd;
import com.vellalia.callback.LcaoExitCallback;
import com.vellalia.callback.LcaoPayCallback;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 渠道 SDK 适配的基类：mJSONObject 为适配的设置（assets/qdsdk.json）
 */
public abstract class QdSdkBase {
	protected Activity mActivity;
	protected JSONObject mJSONObject = new JSONObject();
	private Application mApplication;

	public void init(Application application) {
		mApplication = application;
		try (InputStream in = application.getAssets().open("qdsdk.json")) {
			mJSONObject = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			Log.e("Qd", "qdsdk.json", e);
		}
	}

	public void onCreate(Activity activity) {
		mActivity = activity;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public abstract void pay(String out_trade_no, String product_id, String productName, int price, LcaoPayCallback callback);

	public abstract void onExit(LcaoExitCallback callback);

	public abstract void setMobad(MobAd mobad);

	/** 记下正在支付的订单 */
	protected void markOrder(String orderId, String payCode, String productName) {
		mApplication.getSharedPreferences("qdsdk_order", Context.MODE_PRIVATE).edit()
				.putString("order_id", orderId)
				.putString("pay_code", payCode)
				.putString("product_name", productName)
				.apply();
	}
}
