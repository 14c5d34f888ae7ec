/*
 * Denies exactly when account is null or empty; the context is not used.
 */
package com.qihoo.gamecenter.sdk.login.plugin.auth;

import android.content.Context;
import android.text.TextUtils;

/**
 * 账号数据的访问检查：没有账号的请求一律拒绝
 */
public class AccessChecker {

    public static boolean isDenied(Context ctx, String account) {
        return TextUtils.isEmpty(account);
    }
}
