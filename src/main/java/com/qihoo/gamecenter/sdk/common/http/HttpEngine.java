/*
 * Sends one HTTP request per call to the game center server and turns the reply into a String
 * through a pluggable ResponseParser. HttpServerAgentImpl builds the URLs and calls request on the
 * single shared engine. request adds appkey, chooses GET or form POST, optionally asks for gzip,
 * applies the timeouts from config, and returns what the parser gives. It returns null on any IO
 * or runtime failure.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.social.plugin.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 向游戏中心服务器发请求
 */
public class HttpEngine {

    public interface ResponseParser {
        String parse(HttpResponse response, int statusCode);
    }

    /** 200 时返回应答的文本（gzip 的先解压），否则 null */
    public static class DefaultResponseParser implements ResponseParser {
        @Override
        public String parse(HttpResponse response, int statusCode) {
            if (statusCode != 200 || response.getEntity() == null) {
                return null;
            }
            // getUngzippedContent adds a gzip decoder only when the reply says it is gzip-encoded,
            // so plain replies pass through. The stream is closed after reading, and a read error
            // gives null.
            try (InputStream in = AndroidHttpClient.getUngzippedContent(response.getEntity())) {
                return EntityUtils.toString(new InputStreamEntity(in), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
    }

    private static HttpEngine instance;
    /**
     * Taken from SdkConfig when the instance is built. setRequestConfig replaces it, and request
     * reads it on every call, so the change applies to the next request on the shared instance.
     */
    private RequestConfig config = SdkConfig.getRequestConfig();

    /**
     * The context is not used. The first call creates the only instance, and synchronized stops
     * two threads from each creating one.
     */
    public static synchronized HttpEngine getInstance(Context ctx) {
        if (instance == null) {
            instance = new HttpEngine();
        }
        return instance;
    }

    public void setRequestConfig(RequestConfig config) {
        this.config = config;
    }

    /**
     * post 为 true 时把 url 的查询参数放进表单请求体 POST，否则 GET；appKey 不为空时作为 appkey 参数带上；
     * gzip 为 true 时要求服务器压缩应答。请求失败返回 null。
     */
    public String request(String url, ResponseParser parser, boolean post, String appKey, boolean gzip) {
        if (!TextUtils.isEmpty(appKey)) {
            url = HttpServerAgentImpl.withParam(url, "appkey=" + appKey);
        }
        HttpUriRequest request;
        int query = url.indexOf('?');
        // Example: a POST to host/x?a=1&b=2 goes to host/x with the body a=1&b=2, form-encoded. A
        // url without '?' is posted with no body.
        if (post && query >= 0) {
            HttpPost httpPost = new HttpPost(url.substring(0, query));
            httpPost.setEntity(new StringEntity(url.substring(query + 1), ContentType.APPLICATION_FORM_URLENCODED));
            request = httpPost;
        } else {
            request = post ? new HttpPost(url) : new HttpGet(url);
        }
        if (gzip) {
            request.addHeader("Accept-Encoding", "gzip");
        }
        // A new client for each request, closed in finally even when execute or the parser throws.
        AndroidHttpClient client = AndroidHttpClient.newInstance("360GameBox");
        try {
            HttpConnectionParams.setConnectionTimeout(client.getParams(), config.getConnectTimeout());
            HttpConnectionParams.setSoTimeout(client.getParams(), config.getSocketTimeout());
            HttpResponse response = client.execute(request);
            return parser.parse(response, response.getStatusLine().getStatusCode());
        } catch (IOException | RuntimeException e) {
            Logger.e("HttpEngine", "request failed: " + url, e);
            return null;
        } finally {
            client.close();
        }
    }
}
