/*
 * Checks the contacts store. ContactsDatabaseHelper keeps friends per app key, with paging,
 * pattern search, invite updates, deletes and an md5-to-phone map. NameAndPinyinDbHelper keeps
 * pinyin for names and prunes rows that go unused. fresh clears both singletons' instance fields
 * before each test, so getInstance builds new helpers instead of reusing earlier ones. Entries
 * added through name() supply the pinyin that lets a friend search match "zhang".
 */
package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.gamecenter.sdk.Singletons;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsDatabaseHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContactsDatabaseHelper db;

    @Before
    public void fresh() throws Exception {
        Singletons.set(null, ContactsDatabaseHelper.class, "instance", null);
        Singletons.set(null, NameAndPinyinDbHelper.class, "instance", null);
        db = ContactsDatabaseHelper.getInstance(app);
    }

    @Test
    public void friendsAreStoredPerAppKeyPagedAndSearchedByNickOrPinyin() throws Exception {
        db.addContacts(list(friend("张三", "q1", "", ""), friend("李四", "q2", "", ""),
                friend("5%off", "q3", "", ""), friend("50off", "q4", "", "")), "k1");
        db.addContacts(list(friend("王五", "q5", "", "")), "k2");
        // Only 张三 gets a name entry, so pinyin search can only match that friend.
        name("张三", " zhang san", "zhangsan");

        assertEquals("[张三, 李四, 5%off, 50off]", nicks(db.getContacts(null, null, "k1", null)));
        // Paging with "1" and "2" skips one row and keeps two, in insertion order, giving [李四,
        // 5%off]; "%%" matches every nick.
        assertEquals("[李四, 5%off]", nicks(db.getContacts("1", "2", "k1", "%%")));
        assertEquals("[张三]", nicks(db.getContacts(null, null, "k1", "%zhang%")));
        assertEquals("[张三]", nicks(db.getContacts(null, null, "k1", "%张%")));
        assertEquals("[李四]", nicks(db.getContacts(null, null, "k1", "%李%")));
        // "/" escapes the "%" in the pattern, so "5/%%" matches the literal "5%off" but not
        // "50off".
        assertEquals("[5%off]", nicks(db.getContacts(null, null, "k1", "5/%%")));
        assertEquals("[]", nicks(db.getContacts(null, null, "k2", "%张%")));
        assertTrue(db.containsContact("k2"));
        // 王五 has no name entry, and its sortkey comes back as "other", the value friend() puts
        // under otherfriend.
        assertEquals("other", db.getContacts(null, null, "k2", null).getJSONObject(0).getString("sortkey"));
    }

    @Test
    public void friendsAreDeletedByQidPhoneOrWeiboAndInviteStateUpdated() throws Exception {
        db.addContacts(list(friend("a", "q1", "", ""), friend("b", "", Md5Util.md5("13800000000"), ""),
                friend("c", "", "", "w3"), friend("d", "q4", "", ""), friend("e", "", "p5", "")), "k1");

        db.updateContactData("q4", null, null, "1", "99", "k1");
        // The plain number finds row b, which stores only its md5, so the update hashes the phone
        // before matching; b is index 1 and d is index 3 below.
        db.updateContactData(null, "13800000000", null, "1", "77", "k1");
        JSONArray all = db.getContacts(null, null, "k1", null);
        assertEquals(99, all.getJSONObject(3).getLong("last_invited_time"));
        assertEquals(77, all.getJSONObject(1).getLong("last_invited_time"));

        // One call deletes by qid, phone and uid together: q1 removes a, p5 removes e and w3
        // removes c, leaving [b, d].
        db.clearFriendsByQids(list("q1"), list("p5"), list("w3"), "k1");
        assertEquals("[b, d]", nicks(db.getContacts(null, null, "k1", null)));
        db.clearContacts();
        assertEquals(0, db.getContacts(null, null, "k1", null).length());
    }

    @Test
    public void phoneMapAnswersPhoneByMd5AndNickByPhone() throws Exception {
        db.addContactsMap(list(new JSONObject().put("nick", "Ann").put("md5", "m1").put("phone", "13900000001")));
        // getPhoneByMd5 works both inside an explicit open/close pair and without one; an unknown
        // md5 or phone gives "" rather than null.
        db.openDatabase();
        assertEquals("13900000001", db.getPhoneByMd5("m1"));
        db.closeDatabase();
        assertEquals("", db.getPhoneByMd5("m2"));
        assertEquals("Ann", db.getNickByPhone("13900000001"));
        assertEquals("", db.getNickByPhone("0"));
    }

    @Test
    public void namesNotKnownAreReportedAndRowsMoreThanThreeVersionsOldArePruned() throws Exception {
        NameAndPinyinDbHelper names = NameAndPinyinDbHelper.getInstance(app);
        name("old", " old", "old");
        name("kept", " kept", "kept");
        List<JSONObject> known = list(new JSONObject().put("nick", "kept"));

        // getUnknownNames returns the nicks that have no name entry, and each call also counts as
        // a use of the names it is given; an empty list answers null.
        assertEquals(Collections.singleton("new"), names.getUnknownNames(list(known.get(0), new JSONObject().put("nick", "new"))));
        names.getUnknownNames(known);
        names.getUnknownNames(known);
        // "old" was last used at insert: after three getUnknownNames calls it survives pruning,
        // and after the fourth it goes, while "kept", named in each call, stays.
        names.deleteUnusedData();
        assertEquals(list("old"), names.queryName("old"));
        names.getUnknownNames(known);
        names.deleteUnusedData();
        assertEquals(list(), names.queryName("old"));
        assertEquals(list("kept"), names.queryName("kept"));
        assertNull(names.getUnknownNames(list()));
    }

    @Test
    public void pruningWaitsWhileAnotherThreadHoldsTheNameStore() throws Exception {
        NameAndPinyinDbHelper names = NameAndPinyinDbHelper.getInstance(app);
        name("old", " old", "old");
        names.getUnknownNames(list(new JSONObject().put("nick", "old")));
        // lock is a static field, read with a null receiver; holding its monitor here plays the
        // part of another thread using the name store.
        Field lock = NameAndPinyinDbHelper.class.getDeclaredField("lock");
        lock.setAccessible(true);
        Thread pruner = new Thread(names::deleteUnusedData);
        synchronized (lock.get(null)) {
            pruner.start();
            pruner.join(500);
            // After 500 ms the pruner is still blocked on the lock; it finishes only once this
            // block releases it.
            assertTrue(pruner.isAlive());
        }
        pruner.join();
        // "old" was used by the call just before, so it is not stale and survives this prune.
        assertEquals(list("old"), names.queryName("old"));
    }

    private void name(String name, String pinyin, String search) {
        NameAndPinyinDbHelper.NameEntry entry = new NameAndPinyinDbHelper.NameEntry();
        entry.name = name;
        entry.pinyin = pinyin;
        entry.pinyinSearch = search;
        NameAndPinyinDbHelper.getInstance(app).addDatas(list(entry));
    }

    private static JSONObject friend(String nick, String qid, String phone, String uid) throws Exception {
        return new JSONObject().put("nick", nick).put("qid", qid).put("phone", phone).put("uid", uid).put("otherfriend", "other");
    }

    private static String nicks(JSONArray contacts) throws Exception {
        List<String> nicks = new ArrayList<>();
        for (int i = 0; i < contacts.length(); i++) {
            nicks.add(contacts.getJSONObject(i).getString("nick"));
        }
        return nicks.toString();
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        // Copying into an ArrayList makes the result resizable, unlike the fixed-size view from
        // Arrays.asList.
        return new ArrayList<>(Arrays.asList(items));
    }
}
