/*
 * Adapts the game's SDK base class to the Matrix SDK. init and onCreate set up Matrix, and
 * onCreate also shows a timed splash and reads the app name. pay stores the order, mapped pay code
 * and callback in fields, then on the UI thread builds a QihooPayInfo and a ContainerActivity
 * intent and hands it to Matrix. mPayCallback turns the JSON result into paySuccess, payCancel or
 * payFaild on the UI thread. onExit follows the same path with function code 2050 and
 * mQuitCallback. Most methods read mActivity, so onCreate must run before them.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vellalia.ad.MobAd;
import com.vellalia.callback.LcaoExitCallback;
import com.vellalia.callback.LcaoPayCallback;
import com.vellalia.qihoo.gamecenter.sdk.demosp.payment.QihooPayInfo;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QdSdk extends QdSdkBase{
	/**
	 * These callbacks are static, so the latest pay or onExit call decides who receives the next
	 * result.
	 */
	private static LcaoPayCallback payCallback;
	private static LcaoExitCallback exitCallback;
	private static QdSdk instance;
	private static String AppName;
	private static String orderId ="";
	/**
	 * mOrderId and mPayCode are read back by mPayCallback when the result arrives, so they must
	 * hold the order being paid.
	 */
	private String mOrderId;
	private String mPayCode;
	private String mProductName;

	public static QdSdk getInstance() {
		if (instance == null) {
			synchronized (QdSdk.class) {
				instance = new QdSdk();
			}
		}
		return instance;
	}


	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		Log.i("Qd", "activity onCreate");
		// showSplash and the app-name lookup below read mActivity, so it has to be set before
		// them.
		mActivity = activity; // 这一句不要忘了
		showSplash();
		//游戏名称
		AppName=mActivity.getResources().getString(mActivity.getResources().getIdentifier("app_name", "string", mActivity.getPackageName()));
		// The MatrixCallBack passed here ignores every call.
		Matrix.setActivity(mActivity, new CPCallBackMgr.MatrixCallBack() {

			public void execute(Context context, int function, String message) {

			}
		}, false);
	}

	/**
	 * Overlays the splash layout on the activity's content and removes it after the delay below.
	 */
	private void showSplash() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = 0;// 距顶部的距离，根据需求自己设置
		params.gravity = Gravity.CENTER; // 这里的参数是设置布局在屏幕的位置
		LayoutInflater inflater = mActivity.getLayoutInflater();
		int resId = mActivity.getResources().getIdentifier("splash", "layout", mActivity.getPackageName());
		View view = inflater.inflate(resId, null);
		mActivity.addContentView(view, params);
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				// The view is looked up again by the id named splash, so the inflated layout must
				// carry that id; if it is already gone, nothing happens.
				int splashId = mActivity.getResources().getIdentifier("splash", "id", mActivity.getPackageName());// 获取splash布局的id
				LinearLayout linear = mActivity.findViewById(splashId);// 获取layout里面的视图元素
				if (linear != null) {
					ViewGroup parent = (ViewGroup) linear.getParent();
					parent.removeView(linear);
				}
			}
		};
		handler.postDelayed(r, 1500 * 10);// 延迟15秒

	}
	@Override
	public void init(Application application) {
		super.init(application);
		Log.i("Qd", "app init");
		Matrix.initInApplication(application);
	}
	@Override
	public void pay(String out_trade_no, String product_id,
			final String productName,final int price, LcaoPayCallback callback) {
		Log.e("Qd", "orderId= "+out_trade_no+",payCode= "+product_id+",productName= "+productName+",price= "+price);
		payCallback = callback;
		mOrderId = out_trade_no;
		// Product id "0" is sent as pay code "99", while any other id, such as "12", passes
		// through unchanged; a null product_id throws here.
		if(product_id.equals("0")){
			mPayCode = "99";
		}else {
			mPayCode=product_id;
		}
		mProductName = productName;
		// markOrder receives the mapped pay code, not the raw product_id.
		markOrder(mOrderId, mPayCode, mProductName);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The price is sent as a whole-number string (600 becomes "600"), always in
				// landscape, with function code 1035.
				doSdkPay(true, 1035, String.valueOf(price), mPayCode,
						productName);
			}
		});
	}

	private QihooPayInfo getQihooPay(String productName,String productId,String moneyAmount) {
		QihooPayInfo qihooPayInfo = new QihooPayInfo();
		qihooPayInfo.setMoneyAmount(moneyAmount);
		qihooPayInfo.setExchangeRate("1"); // 兑换比例
		qihooPayInfo.setProductName(productName); // 产品名称
		qihooPayInfo.setProductId(productId); // 产品ID
		// The notify address and user name come from mJSONObject, while the user id is fixed at
		// "1888".
		qihooPayInfo.setNotifyUri(mJSONObject.optString("notify_url")); // 支付结果通知地址
		Log.e("qd", "notify_url:"+mJSONObject.optString("notify_url"));
		qihooPayInfo.setAppName(AppName); // AppName，游戏名字
		qihooPayInfo.setAppUserName(mJSONObject.optString("appUserName")); // 参数为游戏登录的用户名
		qihooPayInfo.setAppUserId("1888"); // AppUserID，游戏用户ID
		orderId = UUID.randomUUID().toString();
		orderId = orderId.replaceAll("-", "");
		// The order id sent to the pay screen is the caller's out_trade_no stored by pay.
		qihooPayInfo.setAppOrderId(mOrderId);
		return qihooPayInfo;
	}

	/**
	 * Copies each pay field into a Bundle under fixed keys, together with the function code, and
	 * wraps it in an explicit intent for ContainerActivity.
	 */
	protected Intent getPayIntent(boolean isLandScape,
			QihooPayInfo qihooPayInfo, int what) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape); // 横竖屏 true
																// 横屏/ false
																// 竖屏
		bundle.putString("amount", qihooPayInfo.getMoneyAmount());
		bundle.putString("product_name", qihooPayInfo.getProductName());
		bundle.putString("product_id", qihooPayInfo.getProductId());
		bundle.putString("notify_uri", qihooPayInfo.getNotifyUri());
		bundle.putString("app_name", qihooPayInfo.getAppName());
		bundle.putString("app_user_name", qihooPayInfo.getAppUserName());
		bundle.putString("app_user_id", qihooPayInfo.getAppUserId());
		bundle.putString("app_order_id", qihooPayInfo.getAppOrderId());

		bundle.putInt("function_code", what);

		Intent intent = new Intent(mActivity, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
	}

	protected void doSdkPay(boolean isLandScape, int what, String price,String productId,String productName) {

		QihooPayInfo pay = getQihooPay(productName, productId, price);
		Intent intent = getPayIntent(isLandScape, pay, what);
		// Sets function_code again directly on the intent, with the same value the bundle already
		// carries.
		intent.putExtra("function_code", what);
		Matrix.invokeActivity(mActivity, intent, mPayCallback);
	}

	// 退出功能
	protected void doSdkQuit(boolean isLandScap) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScap);
		bundle.putString("ui_background_pictrue", "");
		bundle.putInt("function_code", 2050);
		Intent intent = new Intent(mActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(mActivity, intent, mQuitCallback);
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.i("Qd", "activity onPause");
		// Exceptions from Matrix are swallowed so the lifecycle callback still completes.
		try {
			Matrix.onPause(mActivity);
		} catch (Exception e) {

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("Qd", "activity onResume");
		try {
			Matrix.onResume(mActivity);
		} catch (Exception e) {

		}

	}

	@Override
	public void onExit(LcaoExitCallback callback) {
		Log.i("Qd", "activity onExit");
		exitCallback = callback;
		doSdkQuit(true);
	}

	@Override
	public void setMobad(final MobAd mobad) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// If the package name is not found, the exception is only printed and mobad is
					// left uninitialised.
					String version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
					mobad.init(mActivity, mJSONObject.optString("GM_AD_URL"), mJSONObject.optString("cid"),version);

					mobad.setDups(1001);
					mobad.setMobAdSdk(null, null);
					System.out.println("----coming to setMobad----");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});


	}

	/**
	 * Every outcome is reposted to the UI thread before it reaches payCallback, which pay must
	 * have set.
	 */
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			Log.e("Qd", "-------mPayCallback, data is "+data);
			// Null or empty data counts as a failure.
			if(TextUtils.isEmpty(data)){
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						payCallback.payFaild("payFaild");	
					}
				});
			}else{
			try {
				JSONObject jsonRes = new JSONObject(data);
				// optInt gives 0 when error_code is missing, so a result without that field is
				// reported as success.
				final int errorCode = jsonRes.optInt("error_code");

				Log.e("Qd", "-------errorCode----"+errorCode);
				switch (errorCode) {
				case 0: // 支付成功

					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							payCallback.paySuccess(mOrderId, mPayCode);		
						}
					});
					
					break;
				case -1:// 支付过程取消

					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							payCallback.payCancel();	
						}
					});
					
					
					break;
				// -2 reports the same order and pay code as 0.
				case -2: // 同样按支付成功处理
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							payCallback.paySuccess(mOrderId, mPayCode);	
						}
					});

					break;
				// For error_code 1, the message is "errorCode:1;errorMsg:" followed by error_msg,
				// or nothing after the colon if error_msg is absent.
				default: // 支付失败
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							String errorMsg = jsonRes.optString("error_msg");
							payCallback.payFaild("errorCode:" + errorCode
									+ ";errorMsg:" + errorMsg);
						}
					});
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		}
	};
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				// which defaults to -1 when absent, so a missing field takes the default branch
				// and exits; only 0 keeps the game running.
				int which = jsonObject.optInt("which", -1);
				Log.e("Qd", "-------quit which" + which);
				switch (which) {
				case 0:
					break;
				default:
					// exitCallback is called on the thread Matrix reports on, without reposting to
					// the UI thread.
					exitCallback.Exit();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
