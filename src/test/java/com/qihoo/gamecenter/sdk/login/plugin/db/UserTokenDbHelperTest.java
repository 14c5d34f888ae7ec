package com.qihoo.gamecenter.sdk.login.plugin.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.provider.Settings;

import com.qihoo.gamecenter.sdk.Singletons;
import com.qihoo.gamecenter.sdk.social.plugin.util.CloseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTokenDbHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UserTokenDbHelper users;

    @Before
    public void fresh() throws Exception {
        Singletons.set(null, UserTokenDbHelper.class, "instance", null);
        users = UserTokenDbHelper.getInstance(app);
    }

    @Test
    public void userIsStoredEncryptedAndFoundByQtOrAccount() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5");
        users.addUserInfo("alice", "token1", "qt1", "{\"name\":\"alice\"}");

        assertEquals("v6a1b2c3", users.getCryptKey());
        assertEquals("qt1", users.getQtByAccount("alice"));
        assertEquals("alice", users.getAccountByQt("qt1"));
        assertEquals("token1", CloseUtils.decryptFromBase64(column("token"), "v6a1b2c3"));

        users.updateQtByAccount("alice", "qt2");
        users.updateTokenByAccount("alice", "token2");
        assertEquals("qt2", users.getQtByAccount("alice"));
        assertNull(users.getAccountByQt("qt1"));
        assertEquals("token2", CloseUtils.decryptFromBase64(column("token"), "v6a1b2c3"));

        users.removeUserInfo("alice");
        assertNull(users.getQtByAccount("alice"));
    }

    @Test
    public void shortOrMissingDeviceIdUsesFixedKeyAndAnEmptyAccountIsDenied() {
        assertEquals("[jk1f%v6", users.getCryptKey());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "12345");
        assertEquals("[jk1f%v6", users.getCryptKey());

        users.addUserInfo("", "token", "qt", "info");
        assertEquals("", users.getAccountByQt("qt"));
        assertNull(users.getQtByAccount(""));
    }

    private String column(String name) {
        try (Cursor c = users.getReadableDatabase().query("users", new String[] {name}, null, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
