package com.qihoo.gamecenter.sdk.support.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gamecenter.sdk.common.LauncherHost;
import com.qihoo.gamecenter.sdk.common.Tasks;

/**
 * 在容器 Activity 里用 WebView 显示 page_url
 */
public class WebPage implements Tasks.PageTask {

    @Override
    public void run(LauncherHost host, Intent args) {
        Activity activity = (Activity) host;
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        activity.setContentView(webView);
        webView.loadUrl(pageUrl(activity, args));
    }

    protected String pageUrl(Context context, Intent args) {
        return args.getStringExtra("page_url");
    }
}
