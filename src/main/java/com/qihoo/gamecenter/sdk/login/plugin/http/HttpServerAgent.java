/*
 * Static wrappers that send requests through the shared HTTP helpers and normalize each JSON reply
 * with checkResponse. A reply is expected to carry an integer error_code, plus optional error_msg
 * and content. When content is empty and error_code is non-zero, an {errno, errmsg} object is
 * built and stored as content. With makeProtocol true the caller receives only the content string;
 * otherwise it receives the whole, possibly rewritten, JSON. fetchInto returns both the result and
 * the HTTP status through a caller-supplied array.
 */
package com.qihoo.gamecenter.sdk.login.plugin.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.crypto.ResponseDecoder;
import com.qihoo.gamecenter.sdk.common.http.HttpEngine;
import com.qihoo.gamecenter.sdk.common.http.HttpServerAgentImpl;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.Logger;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class HttpServerAgent {
    private static final String T = "Login.HttpServerAgentImplWrap";

    public static String get(Context context, String url) {
        return getWithParam(context, url, null);
    }

    public static String getWithParam(Context context, String url, String param) {
        String re = HttpServerAgentImpl.getInstance(context).requestWithParam(url, param);
        return checkResponse(context, url, re, true);
    }

    public static void fetchInto(final Context context, String url, String app_key, String[] strs) {
        HttpEngine net = HttpEngine.getInstance(context);
        net.setRequestConfig(SdkConfig.getRequestConfig());
        ResponseHandler responseHandler = new ResponseHandler();
        // The handler records the status code while the engine parses the response, so the code is
        // read only after request returns.
        final String re = net.request(url, responseHandler, false, app_key, false);
        String status_code = String.valueOf(responseHandler.statusCode);
        final String res = checkResponse(context, url, re, true);

        // The array needs at least two slots; with fewer, both the result and the status are
        // discarded.
        if (strs != null && strs.length >= 2) {
            strs[0] = res;
            strs[1] = status_code;
        }
    }

    public static String postWithSign(final Context context, final String url, String sign, String param, String t) {
        String re = HttpServerAgentImpl.getInstance(context).requestWithSign(url, sign, param);
        // Only non-empty replies are decoded; with makeProtocol false, the caller gets the whole
        // JSON.
        if (!TextUtils.isEmpty(re)) {
            re = ResponseDecoder.decode(url, re);
        }
        return checkResponse(context, url, re, false);
    }

    public static String postList(Context context, ArrayList list, String api, String sign) {
        String re = HttpServerAgentImpl.getInstance(context).requestList(list, api, sign);
        return checkResponse(context, api, re, true);
    }

    public static String postList(Context context, ArrayList list, String api) {
        return postList(context, list, api, null);
    }

    public static String getWithCode(Context context, String url, int no, boolean www) {
        String re = HttpServerAgentImpl.getInstance(context).requestWithCode(url, no, www);
        return checkResponse(context, url, re, false);
    }

    public static String getWithFlag(Context context, String url, boolean www) {
        String re = HttpServerAgentImpl.getInstance(context).requestWithFlag(url, www);
        return checkResponse(context, url, re, false);
    }

    /**
     * If res is not JSON or has no integer error_code, the exception is swallowed and res is
     * returned unchanged, even when makeProtocol is true.
     */
    private static String checkResponse(final Context context, final String url, final String res, boolean makeProtocol) {
        Logger.debug(T, "checkRes Entry! url = ", url, " res = ", res);

        String finalRes = res;
        try {
            JSONObject js = new JSONObject(res);
            int errno = js.getInt("error_code");
            final String errmsg = js.optString("error_msg", "");
            String content = js.optString("content", "");
            if (TextUtils.isEmpty(content)) {
                if (5 == errno) {
                    // The toast needs an Activity: runOnUiThread moves to the main thread, where
                    // the new Handler posts the toast 500 ms later.
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        ToastUtil.show(context, errmsg);
                                    }
                                }, 500);
                            }
                        });
                    }
                }
                if (errno != 0) {
                    try {
                        JSONObject jsErr = new JSONObject();
                        // Codes 2 to 6 are negated; any other non-zero code, such as 1 or 7,
                        // becomes -1. Example: error_code 3 with error_msg "x" gives content
                        // {"errno":-3,"errmsg":"x"}.
                        int errno1 = -1;
                        if (2 == errno) {
                            errno1 = -2;
                        } else if (3 == errno) {
                            errno1 = -3;
                        } else if (4 == errno) {
                            errno1 = -4;
                        } else if (6 == errno) {
                            errno1 = -6;
                        } else if (5 == errno) {
                            errno1 = -5;
                        }
                        jsErr.put("errno", errno1);
                        jsErr.put("errmsg", errmsg);
                        // content serves the makeProtocol result, and js serves the full-JSON
                        // result.
                        content = jsErr.toString();
                        js.put("content", jsErr);
                        finalRes = js.toString();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            // A non-empty content is returned as is whatever error_code says; an empty content
            // with error_code 0 returns "".
            if (makeProtocol) {
                finalRes = content;
            }
        } catch (Throwable e) {
        }

        Logger.debug(T, "final res = ", finalRes);
        return finalRes;
    }

    public static class ResponseHandler implements HttpEngine.ResponseParser {
        private HttpEngine.DefaultResponseParser delegate = new HttpEngine.DefaultResponseParser();

        /**
         * Stays 200 if parse is never called.
         */
        private int statusCode = 200;

        @Override
        public String parse(HttpResponse response, int statusCode) {
            // Recorded before delegating, so the code is kept even if the delegate throws.
            this.statusCode = statusCode;
            return delegate.parse(response, statusCode);
        }
    }
}
