/*
 * Drives the SDK's dispatcher end to end under Robolectric. Intents carrying a function_code go to
 * Matrix, either through invokeActivity, which starts a ContainerActivity that the test then
 * builds itself, or through execute, which runs a data task and answers an IDispatcherCallback.
 * start initialises Matrix, points gamecenter.server at a local server and resets the session and
 * loginCalled, so each test begins signed out with login never called. The tests cover page URLs,
 * quit and dialog answers, when a launcher closes itself, sign-in preconditions, proxied login
 * callbacks and the unpaid billing answer.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.Singletons;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.state.SdkState;
import com.qihoo.gamecenter.sdk.login.plugin.session.LoginSession;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.plugin.util.CloseUtils;
import com.qihoo.gamecenter.server.GameCenterServer;
import com.vellalia.qihoo.gamecenter.sdk.demosp.wxapi.WXEntryActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SocialDispatcherTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private GameCenterServer server;

    @Before
    public void start() throws Exception {
        Matrix.initInApplication(RuntimeEnvironment.getApplication());
        server = new GameCenterServer(0);
        System.setProperty("gamecenter.server", server.url());
        LoginSession.start(null, null);
        Singletons.set(null, SdkState.class, "loginCalled", false);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pagesOpenByCodeInTheContainer() {
        // Code 2049 loads page_url as given; 2057 and 2074 build their URL from the server address
        // and the host package name.
        assertEquals("http://h/a", loaded(open(page(2049).putExtra("page_url", "http://h/a"), null)));
        assertEquals(server.url() + "/gamezone?pkg=" + app.getPackageName(), loaded(open(page(2057), null)));
        assertEquals(server.url() + "/GiftCenterPage?pkg=" + app.getPackageName(), loaded(open(page(2074), null)));
    }

    @Test
    public void quitChoicesAndSdkDialogAnswerTheCaller() throws Exception {
        Answer quit = new Answer();
        ContainerActivity launcher = open(page(2050), quit);
        // Item 1 is the quit choice; idling the main looper delivers its answer before the latch
        // is read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"which\":1,\"label\":\"退出游戏\"}", quit.get());
        assertTrue(launcher.isFinishing());

        Answer ok = new Answer();
        CloseUtils.showSdkDialog(game, new Intent(), "提示", "内容", "知道了", ok);
        // showSdkDialog only starts a ContainerActivity, so the dialog exists only once the test
        // builds that activity.
        Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("内容", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"which\":0,\"label\":\"知道了\"}", ok.get());
    }

    @Test
    public void samePageStillShownClosesTheNewOneAndCodeZeroOrNoEnvironmentCloseTheLauncher() throws Exception {
        // Launchers opened here are never finished, so each earlier page is still shown when the
        // next one opens.
        assertFalse(open(page(2049).putExtra("page_url", "http://h/same"), null).isFinishing());
        assertTrue(open(page(2049).putExtra("page_url", "HTTP://h/SAME"), null).isFinishing());
        assertFalse(open(page(2049).putExtra("page_url", "http://h/other"), null).isFinishing());
        // 2081 carries no URL: the first launcher stays, and the second, opened while the first is
        // shown, closes.
        assertFalse(open(page(2081), null).isFinishing());
        assertTrue(open(page(2081), null).isFinishing());
        assertTrue(open(page(0), null).isFinishing());
        Singletons.set(null, SdkState.class, "initialized", false);
        assertTrue(open(page(2087), null).isFinishing());
    }

    @Test
    public void dataTasksRunThroughMatrixExecuteOnceSomeoneIsSignedIn() throws Exception {
        Intent userInfo = page(516).putExtra("qid", "7");
        // The checks run in a fixed order, each failing with errno -1: whether login was ever
        // called, then the QT, then the access_token. Each step below supplies the next missing
        // piece.
        assertEquals("{\"errno\":-1,\"errmsg\":\"尚未调用登录接口\"}", execute(userInfo).get());
        SdkState.setLoginCalled();
        assertEquals("{\"errno\":-1,\"errmsg\":\"SDK无登录状态QT\"}", execute(userInfo).get());
        LoginSession.start("qt1", null);
        assertEquals("{\"errno\":-1,\"errmsg\":\"SDK无登录状态access_token\"}", execute(userInfo).get());

        LoginSession.start("qt1", "token1");
        JSONObject content = new JSONObject(execute(userInfo).get());
        assertEquals("516", content.getString("function_code"));
        assertEquals("7", content.getString("qid"));

        assertEquals("{\"errno\":0,\"errmsg\":\"\"}", execute(page(523).putExtra("phone", "13800000000")).get());
        assertEquals("smsto:13800000000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        Singletons.set(null, SdkState.class, "initialized", false);
        Answer none = execute(userInfo);
        // With initialized false, execute never answers, so the latch is checked to stay closed
        // for 300 ms; calling get would fail the test instead.
        assertFalse(none.done.await(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void loginCodesSignInThroughAProxiedCallbackAndPayCodesReachBillingUnpaid() throws Exception {
        // 0x101 is 257; with is_in_sdk_call it signs in directly and answers errno 0.
        assertEquals(0, new JSONObject(execute(page(0x101).putExtra("is_in_sdk_call", true)).get()).getInt("errno"));
        assertTrue(LoginSession.isLoggedIn());

        Answer login = new Answer();
        Matrix.invokeActivity(game, page(0x107), login);
        Intent started = shadowOf(game).getNextStartedActivity();
        long id = started.getLongExtra("callback_id", 0);
        ContainerActivity launcher = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
        // The launcher swaps the caller's callback_id for a new one registered to a CallbackProxy;
        // the original callback still gets the login answer carrying the access token.
        long hooked = launcher.getIntent().getLongExtra("callback_id", 0);
        assertNotEquals(id, hooked);
        assertTrue(CallbackRegistry.get(hooked) instanceof CallbackProxy);
        assertTrue(login.get().contains(LoginSession.getAccessToken()));
        assertTrue(launcher.isFinishing());

        com.qihoo.gamecenter.sdk.common.CacheStore.put(app, "points_change", "5");
        Answer pay = new Answer();
        ContainerActivity payPage = open(page(1035), pay);
        assertEquals("{\"error_code\":1,\"error_msg\":\"未支付\"}", pay.get());
        assertEquals(LoginSession.getAccessToken(), payPage.getIntent().getStringExtra("access_token"));
        // Read straight from the cache preferences file named in the call, the seeded
        // points_change must be gone once the pay page has opened.
        assertNull(app.getSharedPreferences("com.qihoo.gamecenter.sdk.cache", 0).getString("points_change", null));
    }

    @Test
    public void wxEntryForwardsWeixinResultToTask2070AndFinishes() {
        Intent result = new Intent(app, WXEntryActivity.class).putExtra("errCode", 0);
        // WXEntryActivity finishes during create; the DispatcherSocial log line is the only trace
        // here that it forwarded the result as code 2070.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, result).create().get().isFinishing());
        assertTrue(ShadowLog.getLogsForTag("DispatcherSocial").stream()
                .anyMatch(l -> l.msg.equals("execute() called, functionCode is 2070")));
    }

    private Intent page(int code) {
        return new Intent(game, ContainerActivity.class).putExtra("function_code", code);
    }

    /**
     * Robolectric records started activities without launching them, so open builds and sets up
     * the started ContainerActivity and returns it for checks.
     */
    private ContainerActivity open(Intent intent, IDispatcherCallback cb) {
        Matrix.invokeActivity(game, intent, cb);
        return Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /**
     * The page's WebView must be the first child of the content view; its last loaded URL is what
     * the page opened.
     */
    private static String loaded(Activity launcher) {
        ViewGroup content = launcher.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    private Answer execute(Intent intent) {
        Answer answer = new Answer();
        Matrix.execute(game, intent, answer);
        return answer;
    }

    /**
     * Lets a test wait for an answer that may arrive on another thread: data is written before the
     * latch opens, so a caller past await sees it.
     */
    static class Answer implements IDispatcherCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String data;

        @Override
        public void onFinished(String result) {
            data = result;
            done.countDown();
        }

        String get() throws InterruptedException {
            // Waits up to 5 s; a missing answer fails the test rather than returning null.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            return data;
        }
    }
}
