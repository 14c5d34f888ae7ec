/*
 * Holds the current user's qt and access token in volatile statics. start replaces both, passing
 * nulls clears the session, and isLoggedIn needs both to be non-empty.
 */
package com.qihoo.gamecenter.sdk.login.plugin.session;

import android.text.TextUtils;

/**
 * 当前登录用户的会话
 */
public class LoginSession {
    private static volatile String qt;
    private static volatile String accessToken;

    public static void start(String newQt, String newAccessToken) {
        qt = newQt;
        accessToken = newAccessToken;
    }

    public static String getQt() {
        return qt;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(qt) && !TextUtils.isEmpty(accessToken);
    }
}
