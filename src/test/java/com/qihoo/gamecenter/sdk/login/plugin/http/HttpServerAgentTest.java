/*
 * Exercises HttpServerAgent's request helpers against a local GameCenterServer that echoes what it
 * receives, so each assertion checks that a parameter, body field or status made the round trip.
 * start creates the server and puts its URL in the gamecenter.server system property before any
 * request is built. stop shuts the server down and clears the property. The tests cover plain,
 * parameterised, posted and signed calls, how server error codes become errno values, and what
 * callers get back when the HTTP status or the connection fails.
 */
package com.qihoo.gamecenter.sdk.login.plugin.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.server.GameCenterServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpServerAgentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameCenterServer server;

    @Before
    public void start() throws Exception {
        // The URL is read back from the server rather than fixed here.
        server = new GameCenterServer(0);
        System.setProperty("gamecenter.server", server.url());
    }

    @After
    public void stop() {
        server.stop();
        // Clearing the property keeps this server's address away from any later test in the same
        // JVM.
        System.clearProperty("gamecenter.server");
    }

    @Test
    public void eachCallSendsItsRequestAndAnswersTheContent() throws Exception {
        assertEquals("/user", json(HttpServerAgent.get(app, api("/user"))).getString("path"));
        assertEquals("7", json(HttpServerAgent.getWithParam(app, api("/user"), "qid=7")).getString("qid"));
        ArrayList<BasicNameValuePair> list = new ArrayList<>(Arrays.asList(new BasicNameValuePair("nick", "张三")));
        assertEquals("张三", json(HttpServerAgent.postList(app, list, api("/friends"))).getString("nick"));
        assertEquals("s1", json(HttpServerAgent.postList(app, list, api("/friends"), "s1")).getString("sign"));

        // getWithCode, getWithFlag and postWithSign wrap the server's reply under "content"; the
        // code 2052 comes back there as the string "2052".
        assertEquals("2052", json(HttpServerAgent.getWithCode(app, api("/msg"), 2052, true)).getJSONObject("content").getString("code"));
        // The echoed path is "/flag" although the request had "?a=1", so the query stays out of
        // the path.
        assertEquals("/flag", json(HttpServerAgent.getWithFlag(app, api("/flag?a=1"), false)).getJSONObject("content").getString("path"));
        JSONObject signed = json(HttpServerAgent.postWithSign(app, api("/pay"), "s2", "amount=6", "t"));
        assertEquals("6", signed.getJSONObject("content").getString("amount"));

        String[] strs = new String[2];
        // fetchInto fills the array in place: the body goes into strs[0] and the HTTP status, as
        // text, into strs[1].
        HttpServerAgent.fetchInto(app, api("/task?status=200"), "key1", strs);
        assertEquals("key1", json(strs[0]).getString("appkey"));
        assertEquals("200", strs[1]);
    }

    @Test
    public void errorsAreMappedAndFailedRequestsAnswerNothing() throws Exception {
        // Worked mapping: error_code=3 gives errno -3, and likewise for 2, 4 and 6, while 9 falls
        // back to errno -1; error_msg is copied to errmsg unchanged in each case.
        for (int code : new int[] {2, 3, 4, 6, 9}) {
            JSONObject err = json(HttpServerAgent.getWithParam(app, api("/e"), "error_code=" + code + "&error_msg=坏"));
            assertEquals(code == 9 ? -1 : -code, err.getInt("errno"));
            assertEquals("坏", err.getString("errmsg"));
        }
        // With the flag false the top level keeps the server's raw error_code 3, while content
        // carries the mapped errno -3.
        JSONObject whole = json(HttpServerAgent.getWithFlag(app, api("/e?error_code=3&error_msg=x"), false));
        assertEquals(3, whole.getInt("error_code"));
        assertEquals(-3, whole.getJSONObject("content").getInt("errno"));

        String[] strs = new String[2];
        // A 404 leaves the body slot null and still records the status; the null key is accepted.
        HttpServerAgent.fetchInto(app, api("/task?status=404"), null, strs);
        assertArrayEquals(new String[] {null, "404"}, strs);
        // The connection to loopback port 1 fails, and get answers null instead of throwing.
        assertNull(HttpServerAgent.get(app, "http://127.0.0.1:1/none"));
    }

    @Test
    public void errorFiveIsToastedOnAnActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(-5, json(HttpServerAgent.getWithParam(activity, api("/e"), "error_code=5&error_msg=请重新登录")).getInt("errno"));
        // The toast is read only after the main looper runs 500 ms of virtual time, so it need not
        // appear synchronously inside getWithParam.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
    }

    private static String api(String path) {
        return SdkConfig.getServerUrl() + path;
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }
}
