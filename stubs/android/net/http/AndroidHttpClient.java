/*
 * Stand-in: android.net.http.AndroidHttpClient, a platform class that is no longer in the
 * Android SDK jar. Only the members this project calls, on Apache HttpClient 4.5.
 */
package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Wraps a default Apache client and sets only the user agent, unlike Android's class, which also
 * sets timeouts, turns off redirects and uses a thread-safe connection manager.
 */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

    private final DefaultHttpClient delegate = new DefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return delegate.getParams();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public void close() {
        delegate.getConnectionManager().shutdown();
    }

    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream content = entity.getContent();
        Header encoding = entity.getContentEncoding();
        if (content != null && encoding != null && encoding.getValue().contains("gzip")) {
            return new GZIPInputStream(content);
        }
        return content;
    }
}
