/*
 * Runs the demo game's MainActivity, set up fresh for each test, with QdSdk. The tests cover the
 * timed splash, handing the activity to Matrix, the ad settings, the sync reset on resume, buying
 * through billing, the quit choices, and how billing answers map onto LcaoPayCallback. Activities
 * the game starts are recorded but not launched, so pay() and quit() build each ContainerActivity
 * themselves to let billing or the quit dialog answer.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.PayDispatcher;
import com.qihoo.gamecenter.sdk.social.plugin.util.CloseUtils;
import com.vellalia.ad.MobAd;
import com.vellalia.callback.LcaoPayCallback;
import com.vellalia.qihoo.gamecenter.sdk.demosp.MainActivity;
import com.vellalia.qihoo.gamecenter.sdk.demosp.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QdSdkTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity game = controller.get();

    @Test
    public void startShowsTheSplashUntilItsDelayAndHandsTheGameToMatrixAndTheAd() {
        LinearLayout splash = game.findViewById(R.id.splash);
        assertTrue(((ImageView) splash.getChildAt(0)).getDrawable().getIntrinsicWidth() > 0);
        assertSame(game, Matrix.getActivity());
        // 15 s of virtual time runs past the splash delay, after which the splash view is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(game.findViewById(R.id.splash));

        MobAd ad = new MobAd();
        QdSdk.getInstance().setMobad(ad);
        assertEquals("http://localhost:8360/ad", ad.url);
        assertEquals("demo", ad.cid);
        assertEquals("1.0", ad.version);

        // Pausing and resuming the game must reset lastSyncTime from 5 to 0.
        CloseUtils.lastSyncTime = 5;
        controller.pause().resume();
        assertEquals(0, CloseUtils.lastSyncTime);
    }

    @Test
    public void buyingGoesToBillingWhichAnswersUnpaidUnlessATestSaysPaid() {
        TextView result = game.findViewById(R.id.result);
        Intent order = pay();
        assertEquals(1035, order.getIntExtra("function_code", 0));
        assertEquals("100", order.getStringExtra("amount"));
        assertEquals("http://localhost:8360/pay/notify", order.getStringExtra("notify_uri"));
        assertEquals("游戏中心", order.getStringExtra("app_name"));
        // Billing answers unpaid by default, and the game shows this as errorCode:1;errorMsg:未支付.
        assertEquals("支付失败：errorCode:1;errorMsg:未支付", result.getText().toString());

        PayDispatcher.setAnswerPaid(true);
        try {
            order = pay();
        } finally {
            // Resetting in finally keeps the paid answer from leaking into other tests if pay()
            // throws.
            PayDispatcher.setAnswerPaid(false);
        }
        assertEquals("支付成功：" + order.getStringExtra("app_order_id"), result.getText().toString());
    }

    @Test
    public void leavingOffersTheQuitChoicesAndOnlyQuittingEndsTheGame() {
        quit(0);
        assertFalse(game.isFinishing());
        quit(1);
        assertTrue(game.isFinishing());
    }

    @Test
    public void payResultsMapToTheGamesCallback() {
        List<String> seen = new ArrayList<>();
        // The started intent carries product_id "99", and paySuccess later reports that value as
        // its pay code.
        QdSdk.getInstance().pay("o1", "0", "x", 1, new LcaoPayCallback() {
            public void paySuccess(String orderId, String payCode) { seen.add(orderId + "/" + payCode); }
            public void payCancel() { seen.add("cancel"); }
            public void payFaild(String msg) { seen.add(msg); }
        });
        assertEquals("99", shadowOf(game).getNextStartedActivity().getStringExtra("product_id"));
        // Worked mapping: 0 and -2 give paySuccess, -1 gives payCancel, 7 gives payFaild with
        // "errorCode:7;errorMsg:m", and empty text gives payFaild("payFaild").
        for (String answer : new String[] {"{\"error_code\":0}", "{\"error_code\":-1}", "{\"error_code\":-2}",
                "{\"error_code\":7,\"error_msg\":\"m\"}", ""}) {
            QdSdk.getInstance().mPayCallback.onFinished(answer);
        }
        assertEquals(List.of("o1/99", "cancel", "o1/99", "errorCode:7;errorMsg:m", "payFaild"), seen);
    }

    private Intent pay() {
        game.findViewById(R.id.buy).performClick();
        Intent order = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(ContainerActivity.class, order).setup();
        return order;
    }

    private void quit(int which) {
        game.findViewById(R.id.quit).performClick();
        // Building the started ContainerActivity shows the quit dialog, and idling the main looper
        // delivers the choice before the test checks isFinishing.
        Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
