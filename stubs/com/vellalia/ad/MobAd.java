/*
 * Stand-in: the ad service's SDK. It shows no ads: it records what the game gives it.
 */
package com.vellalia.ad;

import android.app.Activity;

public class MobAd {
	public Activity activity;
	public String url;
	public String cid;
	public String version;
	public int dups;

	public void init(Activity activity, String url, String cid, String version) {
		this.activity = activity;
		this.url = url;
		this.cid = cid;
		this.version = version;
	}

	public void setDups(int dups) {
		this.dups = dups;
	}

	public void setMobAdSdk(Object first, Object second) {
	}
}
