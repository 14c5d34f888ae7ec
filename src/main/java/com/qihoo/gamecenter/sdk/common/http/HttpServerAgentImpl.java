/*
 * Builds game center request URLs from parameters and sends them through the shared HttpEngine.
 * Each public method appends its parameters with withParam, then calls the private request.
 * request always uses the default parser, sends no appkey and asks for gzip. The www flag, or a
 * fixed true, picks form POST over GET.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 游戏中心接口的各种请求方式；www 为 true 时以表单 POST，否则 GET
 */
public class HttpServerAgentImpl {

    private static HttpServerAgentImpl instance;
    private final HttpEngine engine;

    private HttpServerAgentImpl(Context ctx) {
        engine = HttpEngine.getInstance(ctx);
    }

    public static synchronized HttpServerAgentImpl getInstance(Context ctx) {
        if (instance == null) {
            instance = new HttpServerAgentImpl(ctx);
        }
        return instance;
    }

    /** param 为 a=1&b=2 形式的查询参数，GET */
    public String requestWithParam(String url, String param) {
        return request(withParam(url, param), false);
    }

    /** param 与签名 sign 一起以表单 POST，应答以 Base64 编码传回（ResponseDecoder 解码） */
    public String requestWithSign(String url, String sign, String param) {
        // Example: url a?x=1, param b=2 and sign s give a?x=1&b=2&sign=s&encode=base64, and the
        // part after '?' is posted as the form body.
        return request(withParam(withParam(url, param), "sign=" + sign + "&encode=base64"), true);
    }

    /** list 为 NameValuePair 参数，与签名 sign（可为 null）一起以表单 POST 到 api */
    @SuppressWarnings("unchecked")
    public String requestList(ArrayList list, String api, String sign) {
        String param = URLEncodedUtils.format((List<NameValuePair>) list, StandardCharsets.UTF_8);
        // A null sign adds nothing, because withParam returns the url unchanged for a null
        // parameter.
        return request(withParam(withParam(api, param), sign == null ? null : "sign=" + sign), true);
    }

    /** no 作为 code 参数带上 */
    public String requestWithCode(String url, int no, boolean www) {
        return request(withParam(url, "code=" + no), www);
    }

    public String requestWithFlag(String url, boolean www) {
        return request(url, www);
    }

    private String request(String url, boolean www) {
        return engine.request(url, new HttpEngine.DefaultResponseParser(), www, null, true);
    }

    /**
     * Adds param after '?' when url has no query yet, otherwise after '&'. A null or empty param
     * leaves url unchanged.
     */
    static String withParam(String url, String param) {
        if (TextUtils.isEmpty(param)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + param;
    }
}
