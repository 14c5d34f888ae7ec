package com.vellalia.qihoo.gamecenter.sdk.demosp;

import android.app.Application;

import com.vellalia.sdk.QdSdk;

public class DemoApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		QdSdk.getInstance().init(this);
	}
}
