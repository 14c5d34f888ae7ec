/*
 * Fetches a URL with HTTP GET, either saving the body to a file or decoding it into a Bitmap. Both
 * public methods build a new client per call with redirects enabled and route through the system
 * proxy on non-WiFi networks. They request gzip and accept only status 200. The body is unzipped
 * when its Content-Encoding lists gzip. Failures come back as false or null rather than as
 * exceptions.
 */
package com.qihoo.gamecenter.sdk.login.plugin.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.http.AndroidHttpClient;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtils;
import com.qihoo.gamecenter.sdk.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.message.BasicHeader;

public class HttpDownloader {

    /**
     * One immutable header instance is added to every request.
     */
    private static final Header acceptEncodingHeader = new BasicHeader("Accept-Encoding", "gzip");
    private final Context context;

    public HttpDownloader(Context ctx) {
        context = ctx;
    }

    public boolean download(String url, File file) {
        AndroidHttpClient client = null;
        try {
            // A new client is created for each call and closed in the finally block whatever the
            // outcome.
            client = AndroidHttpClient.newInstance("360GameBox");
            HttpClientParams.setRedirecting(client.getParams(), true);
            HttpUriRequest request = new HttpGet(url);
            applyProxy(request);
            request.addHeader(acceptEncodingHeader);

            HttpResponse res = client.execute(request);
            StatusLine status = res.getStatusLine();
            // Any status other than 200, including a redirect the client did not follow, counts as
            // failure.
            if (status == null || status.getStatusCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }

            try {
                writeToFile(res, file);
                return true;
            } catch (IOException e) {
                // Removes a partly written file after a write error; failures before writing
                // begins leave an existing file untouched.
                if (file != null && file.exists()) {
                    file.delete();
                }
                return false;
            }
        } catch (ClientProtocolException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (RuntimeException e) {
            // Also catches runtime errors, such as the IllegalArgumentException that HttpGet
            // throws for a malformed URL, or a null entity.
            return false;
        } finally {
            if (client != null) client.close();
        }
    }

    private void applyProxy(HttpUriRequest request) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = (cm == null) ? null : cm.getActiveNetworkInfo();
        // The proxy applies only when an active network exists and it is not WiFi; otherwise the
        // request goes direct.
        if (networkInfo == null || networkInfo.getType() == ConnectivityManager.TYPE_WIFI) return;

        String proxyHost = Proxy.getHost(context);
        // Proxy.getHost returns null and getPort returns -1 when no proxy is configured, so either
        // case leaves the request unproxied.
        if (proxyHost == null) return;

        int proxyPort = Proxy.getPort(context);
        if (proxyPort < 0) return;

        HttpHost httpHost = new HttpHost(proxyHost, proxyPort);
        // Set on the request's own params, so it overrides any route default on the client.
        ConnRouteParams.setDefaultProxy(request.getParams(), httpHost);
    }

    private static void writeToFile(HttpResponse response, File file) throws IOException {
        InputStream input = null;
        try {
            input = getContentStream(response);
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            FileUtils.saveStream(input, file);
        } finally {
            // The stream is closed even when saveStream throws.
            if (input != null) input.close();
        }
    }

    private static InputStream getContentStream(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        // Example: "Content-Encoding: gzip" yields a gunzipping stream; a missing header yields
        // the raw content.
        return headerContains(entity.getContentEncoding(), "gzip")
                ? AndroidHttpClient.getUngzippedContent(entity)
                : entity.getContent();
    }

    private static boolean headerContains(Header header, String content) {
        if (header == null || content == null) return false;
        for (HeaderElement element : header.getElements()) {
            // Element names are compared exactly and case-sensitively, so "GZIP" does not match.
            if (content.equals(element.getName())) return true;
        }
        return false;
    }

    public Bitmap downloadBitmap(String url, boolean alpha) {
        AndroidHttpClient client = null;
        try {
            client = AndroidHttpClient.newInstance("360GameBox");
            HttpClientParams.setRedirecting(client.getParams(), true);
            HttpUriRequest request = new HttpGet(url);
            applyProxy(request);
            request.addHeader(acceptEncodingHeader);
            HttpResponse res = client.execute(request);
            StatusLine status = res.getStatusLine();
            if (status == null || status.getStatusCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream contentStream = getContentStream(res);
            try {
                // alpha is forwarded to BitmapUtils.decodeStream.
                return BitmapUtils.decodeStream(contentStream, alpha);
            } catch (OutOfMemoryError e) {
                // An image too large to decode becomes a null result instead of an error.
                return null;
            }

        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (client != null) client.close();
        }
    }
}
