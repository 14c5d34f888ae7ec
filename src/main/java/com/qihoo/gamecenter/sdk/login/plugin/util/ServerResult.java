/*
 * Plain holder filled by its users. errno starts at -1, and getErrorMessage reads errmsg from
 * json, or returns null when json is absent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import org.json.JSONObject;

/**
 * 服务器返回的结果：原文、解密后的文本、解析出的 JSON 和 errno（没解析出来就是错误）
 */
public class ServerResult {
    public String raw;
    public String decoded;
    public JSONObject json;
    public int errno = -1;

    public String getErrorMessage() {
        return json == null ? null : json.optString("errmsg", null);
    }
}
