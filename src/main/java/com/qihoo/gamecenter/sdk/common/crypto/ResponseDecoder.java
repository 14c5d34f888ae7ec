/*
 * Decodes a Base64 reply into UTF-8 text. When Base64.decode rejects the text with
 * IllegalArgumentException, it logs the url and returns the reply unchanged.
 */
package com.qihoo.gamecenter.sdk.common.crypto;

import android.util.Base64;

import com.qihoo.gamecenter.sdk.social.plugin.util.Logger;

import java.nio.charset.StandardCharsets;

/**
 * 带签名的请求，服务器的应答以 Base64 编码传回；不是 Base64 的应答原样返回
 */
public class ResponseDecoder {

    public static String decode(String url, String text) {
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            Logger.d("ResponseDecoder", "not encoded: ", url);
            return text;
        }
    }
}
