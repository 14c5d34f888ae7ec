/*
 * Server address and HTTP timeouts for the SDK; the address can be overridden through a system
 * property.
 */
package com.qihoo.gamecenter.sdk.common.config;

import org.apache.http.client.config.RequestConfig;

public class SdkConfig {

    /** 游戏中心服务器的地址：系统属性 gamecenter.server，默认为本机的替身服务器 */
    public static String getServerUrl() {
        return System.getProperty("gamecenter.server", "http://127.0.0.1:8360");
    }

    /** 请求的超时设置 */
    public static RequestConfig getRequestConfig() {
        // Connect timeout of 15 s and read timeout of 20 s, both in milliseconds.
        return RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(20000).build();
    }
}
