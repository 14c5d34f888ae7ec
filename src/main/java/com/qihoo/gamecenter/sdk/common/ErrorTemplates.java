/*
 * Filled in with String.format; errno in this template is always -1.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * 回调收到的错误 JSON，%s 为错误信息
 */
public class ErrorTemplates {
    public static final String FORMAT = "{\"errno\":-1,\"errmsg\":\"%s\"}";
}
