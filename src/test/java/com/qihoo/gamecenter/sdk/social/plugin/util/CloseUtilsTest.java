/*
 * Tests CloseUtils' contact and display-name helpers against FakeContactsProvider, which
 * contacts() registers under the contacts authority. It also covers the encrypted Base64 round
 * trip, the server result check, activity starts with registered callbacks and the no-network tip.
 * contacts() clears the ContactsDatabaseHelper singleton and ContactLookup's phoneByMd5 cache and
 * refills the fake rows, so every md5 lookup starts from an empty store. Phone lookups scan device
 * contacts resumably, saving their place under plugin_contact_quert_position, and remember what
 * they pass.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.provider.ContactsContract;

import com.qihoo.gamecenter.sdk.Singletons;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.util.ServerResult;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactLookup;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDatabaseHelper;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.FakeContactsProvider;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloseUtilsTest {
    private static final String ANN = "13900000001", BOB = "13900000002", CAT = "13900000003";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void contacts() throws Exception {
        Singletons.set(null, ContactsDatabaseHelper.class, "instance", null);
        Singletons.set(ContactLookup.getInstance(), ContactLookup.class, "phoneByMd5", null);
        FakeContactsProvider.rows.clear();
        // Ann and Bob are stored in formatted forms, and matches on their md5 show that numbers
        // are reduced to the plain 11 digits before hashing; "10086" sits first and matches
        // nothing.
        FakeContactsProvider.rows.addAll(Arrays.asList(new String[] {"10086", "客服"},
                new String[] {"139-0000-0001", "Ann"}, new String[] {"+86 139 0000 0002", "Bob"}, new String[] {CAT, "Cat"}));
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void phoneIsFoundByMd5ThroughTheResumableContactsScanThenTheStoredMap() {
        assertEquals(BOB, CloseUtils.queryPhoneByMd5(app, Md5Util.md5(BOB)));
        // Bob is row 2 (10086, Ann, Bob), so the scan stops there and saves 2 as its resume point.
        assertEquals(2, PreferenceUtils.getInt(app, "plugin_contact_quert_position"));
        assertEquals(CAT, CloseUtils.queryPhoneByMd5(app, Md5Util.md5(CAT)));
        // Cat is the last row; after it the stored position is -1, which ends the scan.
        assertEquals(-1, PreferenceUtils.getInt(app, "plugin_contact_quert_position"));

        FakeContactsProvider.rows.clear();
        // With the rows gone, Ann is still found, from the map filled as the scan passed her; an
        // md5 never seen gives "" on both paths.
        assertEquals(ANN, CloseUtils.queryPhoneByMd5(app, Md5Util.md5(ANN)));
        assertEquals("", CloseUtils.queryPhoneByMd5(app, Md5Util.md5("13900000009")));
        assertEquals("", CloseUtils.getPhoneFromCacheByMd5(app, Md5Util.md5("13900000009")));
    }

    @Test
    public void cacheOnlyPathUsesTheContactIndexWithoutScanning() {
        assertEquals(ANN, CloseUtils.getPhoneFromCacheByMd5(app, Md5Util.md5(ANN)));
        // Ann is found on a fresh store while the scan position stays 0, so this path never steps
        // the scan.
        assertEquals(0, PreferenceUtils.getInt(app, "plugin_contact_quert_position"));
    }

    @Test
    public void displayNamePrefersContactNameThenNickThenAnonymousForms() throws Exception {
        // Order of choice: the contact name when the phone is in contacts, else the nick, "我" when
        // the last flag is set, "无名大侠" plus the qid for an empty nick, and "无名大侠" alone when the
        // qid is empty too.
        assertEquals("Ann", CloseUtils.resolveDisplayName(app, "nick", "7", ANN, null, false));
        assertEquals("nick", CloseUtils.resolveDisplayName(app, "nick", "7", "13900000009", null, false));
        assertEquals("我", CloseUtils.resolveDisplayName(app, null, "7", null, null, true));
        assertEquals("无名大侠7", CloseUtils.resolveDisplayName(app, "", "7", null, null, false));
        assertEquals("无名大侠", CloseUtils.resolveDisplayName(app, "", "", null, null, false));

        JSONObject list = new JSONObject().put("list", new JSONArray()
                .put(new JSONObject().put("id", "7").put("phone", Md5Util.md5(ANN)).put("face", "f.png").put("360nick", "x"))
                .put(new JSONObject().put("name", "Neo")));
        // The first item's md5 phone resolves to Ann, and renaming turns id into qid and face into
        // avatar, with no 360nick left; the item without those fields keeps name "Neo".
        CloseUtils.processNickListField(app, list, "list", 0);
        CloseUtils.renameFieldsInArrayField(list, "list");
        assertEquals("{\"phone\":\"" + Md5Util.md5(ANN) + "\",\"nick\":\"Ann\",\"avatar\":\"f.png\",\"qid\":\"7\"}",
                list.getJSONArray("list").get(0).toString());
        assertEquals("Neo", list.getJSONArray("list").getJSONObject(1).getString("name"));

        JSONObject friend = new JSONObject().put("data", new JSONObject().put("qid", "8").put("phone", Md5Util.md5(BOB)));
        CloseUtils.processFriendData(app, friend, true, 0);
        assertEquals("Bob", friend.getJSONObject("data").getString("nick"));
    }

    @Test
    public void desBase64RoundTripAndUndecodableServerResultIsAnError() {
        // The ciphertext is Base64 text under an 8-character key, and it decrypts back to the same
        // JSON.
        String secret = CloseUtils.encryptToBase64("{\"errno\":0,\"data\":1}", "12345678");
        assertNotEquals("", secret);
        assertEquals("{\"errno\":0,\"data\":1}", CloseUtils.decryptFromBase64(secret, "12345678"));
        // checkRelationshipResult reads errno from encrypted and plain JSON alike; text that is
        // neither gives errno -1 and toasts the message passed in.
        assertEquals(0, CloseUtils.checkRelationshipResult("t", app, secret, "12345678", "失败").errno);
        assertEquals(3, CloseUtils.checkRelationshipResult("t", app, "{\"errno\":3}", "12345678", "失败").errno);

        ServerResult bad = CloseUtils.checkRelationshipResult("t", app, "not json", "12345678", "网络错误");
        assertEquals(-1, bad.errno);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdkActivityStartsCarryTheRegisteredCallback() {
        IDispatcherCallback cb = data -> { };
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CloseUtils.showSdkDialog(game, new Intent(), "标题", "内容", "确定", cb);
        Intent dialog = shadowOf(game).getNextStartedActivity();
        assertEquals(531, dialog.getIntExtra("function_code", 0));
        assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", dialog.getComponent().getClassName());
        // Only the callback's id travels in the intent, and CallbackRegistry hands back the same
        // object for it.
        assertSame(cb, CallbackRegistry.get(dialog.getLongExtra("callback_id", 0)));

        CloseUtils.startSdkActivity(game, new Intent().putExtra("function_code", 2074), cb);
        assertSame(cb, CallbackRegistry.get(shadowOf(game).getNextStartedActivity().getLongExtra("callback_id", 0)));
    }

    @Test
    public void noNetworkShowsTheTip() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Mobile and wifi are both set to disconnected, so no network type reports a
            // connection.
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, true, State.DISCONNECTED));
        }
        assertFalse(CloseUtils.checkNetworkAndToast(app, "网络不可用", ""));
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
    }
}
