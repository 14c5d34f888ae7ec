/*
 * Keeps a per-app cache of social contacts in a local SQLite database with two tables: contacts,
 * where each row holds one friend's JSON under an app key, and contactsmap, which maps phone
 * hashes to phone numbers and nicknames. A single shared helper instance serves all callers, and
 * every public data method holds one static lock for its whole database access. Most methods open
 * the database on each call and close it in a finally block. The exception is getPhoneByMd5, which
 * first tries a handle kept open by openDatabase and cleared by closeDatabase. Failures are logged
 * or swallowed rather than thrown, so callers see empty results instead of errors.
 */
package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.social.plugin.util.CloseUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.social.plugin.util.PreferenceUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Static monitor shared by every query and write, so only one thread at a time opens, uses and
     * closes the database through this helper.
     */
    private static final Object lock = new Object();
    private static ContactsDatabaseHelper instance = null;
    /**
     * Readable handle set by openDatabase and closed by closeDatabase; only getPhoneByMd5 reads
     * from it, and only while it is still open.
     */
    SQLiteDatabase cachedDatabase = null;
    private Context context = null;

    private ContactsDatabaseHelper(Context context) {
        // Database name and schema version 5; a stored version below 5 makes the framework call
        // onUpgrade, which rebuilds both tables.
        super(context, "com.qihoo.gamecenter.sdk", null, 5);
        this.context = context;
    }

    /**
     * The static synchronized modifier and the inner block lock the same class monitor. The
     * Context from the first call is kept for the life of the process, and later contexts are
     * ignored.
     */
    public static synchronized ContactsDatabaseHelper getInstance(Context context) {
        synchronized (ContactsDatabaseHelper.class) {
            if (instance == null) {
                instance = new ContactsDatabaseHelper(context);
            }
            return instance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Logger.debug("DatabaseHelper", "onCreate Entry!");
        // Both tables are dropped before creation, so onCreate leaves the same empty schema even
        // if tables already exist.
        database.execSQL("DROP TABLE IF EXISTS contacts");
        database.execSQL("DROP TABLE IF EXISTS contactsmap");
        database.execSQL("CREATE TABLE contacts(sort1 TEXT ," + "sort2 TEXT," + "data TEXT," + "qid TEXT," + "phone TEXT, " + "weiboid TEXT);");

        database.execSQL("CREATE TABLE contactsmap(nick TEXT," + "md5 TEXT," + "phone TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.debug("DatabaseHelper", "onUpgrade Entry!");
        // Any version change throws away all cached rows instead of migrating them; the data is
        // rebuilt the same way as in onCreate.
        database.execSQL("DROP TABLE IF EXISTS contacts");
        database.execSQL("DROP TABLE IF EXISTS contactsmap");
        database.execSQL("CREATE TABLE contacts(sort1 TEXT ," + "sort2 TEXT," + "data TEXT," + "qid TEXT," + "phone TEXT, " + "weiboid TEXT);");
        database.execSQL("CREATE TABLE contactsmap(nick TEXT," + "md5 TEXT," + "phone TEXT);");

        Logger.debug("DatabaseHelper", "context = " + this.context);
        // The stored int preference is reset to 0 together with the table rebuild.
        PreferenceUtils.putInt(this.context, "plugin_contact_quert_position", 0);
    }

    public boolean containsContact(String appKey) {
        boolean found = false;
        Logger.debug("DatabaseHelper", "checkContactsInDB begin");
        synchronized (lock) {
            SQLiteDatabase database = getReadableDatabase();
            // sort1 holds the app key written by addContacts, so this asks whether any contact is
            // cached for that app.
            Cursor cursor = database.rawQuery("select * from contacts where sort1=?", new String[]{appKey});
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getCount() != 0) {
                        Logger.debug("DatabaseHelper", "checkContactsInDB true");
                        found = true;
                    }
                }
            } catch (Exception e) {

            } finally {
                CloseUtils.close(cursor);
                // The database is closed after every call, so each later call reopens it through
                // getReadableDatabase.
                CloseUtils.close(database);
            }
        }
        if (!found) {
            Logger.debug("DatabaseHelper", "checkContactsInDB false");
        }
        return found;

    }

    /**
     * Returns the data JSON of matching contacts for app key sort1, optionally filtered by sort2
     * (the nick column) and paged by sort2Sta and sort2En. Any failure, including a bad offset or
     * bad stored JSON, returns whatever was collected before the error.
     */
    public JSONArray getContacts(String sort2Sta, String sort2En, String sort1, String sort2) {
        long startTime = System.currentTimeMillis();
        JSONArray jsonArray = new JSONArray();
        synchronized (lock) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                String limit = null;
                if (!TextUtils.isEmpty(sort2Sta) && !TextUtils.isEmpty(sort2En)) {
                    // SQLite reads "LIMIT a,b" as offset a and count b. For example, "20" and "10"
                    // give "20,10", which is rows 21 to 30. A non-numeric start throws
                    // NumberFormatException and is caught below, so an empty array comes back.
                    limit = Integer.parseInt(sort2Sta) + "," + sort2En;
                }
                database = getReadableDatabase();
                // An empty filter or "%%" (match anything) skips filtering and takes the plain
                // sort1 query.
                if (!TextUtils.isEmpty(sort2) && !sort2.equals("%%")) {
                    List<String> contactsSort2List = NameAndPinyinDbHelper.getInstance(context).queryName(sort2);
                    if (contactsSort2List == null || contactsSort2List.size() == 0) {
                        // With no name matches, sort2 is used as a LIKE pattern. When it contains
                        // "/%", the slash is declared as the escape character so the percent sign
                        // is matched literally.
                        if (sort2.contains("/%")) {
                            cursor = database.query("contacts", new String[]{"data"}, "sort1=? and sort2 like ? escape '/'", new String[]{sort1, sort2}, null, null, null, limit);
                        } else {
                            cursor = database.query("contacts", new String[]{"data"}, "sort1=? and sort2 like ?", new String[]{sort1, sort2}, null, null, null, limit);
                        }
                    } else {
                        // One "sort2=?" per name, joined with " or ". For three names this gives
                        // "(sort2=? or sort2=? or sort2=?) and sort1=?", with the arguments [n1,
                        // n2, n3, sort1] in that order.
                        StringBuilder selection = new StringBuilder();
                        selection.append("(sort2=?");
                        for (int i = 0; i < contactsSort2List.size() - 1; i++) {
                            selection.append(" or ");
                            selection.append("sort2=?");
                        }
                        selection.append(") and sort1=?");
                        // sort1 is appended to the list returned by queryName to line up with the
                        // trailing placeholder, so that list must be mutable.
                        contactsSort2List.add(sort1);
                        String[] array = contactsSort2List.toArray(new String[contactsSort2List.size()]);
                        String selectionStr = selection.toString();
                        Logger.debug("DatabaseHelper", "sort2: " + contactsSort2List.toString());
                        Logger.debug("DatabaseHelper", "selection: " + selectionStr);
                        cursor = database.query("contacts", new String[]{"data"}, selectionStr, array, null, null, null, limit);
                    }
                } else {
                    cursor = database.query("contacts", new String[]{"data"}, "sort1=?", new String[]{sort1}, null, null, null, limit);
                }
                if (cursor != null) {
                    Logger.debug("DatabaseHelper", "getContactsDataFromDB  getCount = " + cursor.getCount());
                    while (cursor.moveToNext()) {
                        String columnData = cursor.getString(cursor.getColumnIndex("data"));
                        Logger.debug("DatabaseHelper", "getContactsDataFromDB  columnData = " + columnData);
                        // A row whose data is not valid JSON throws here, which ends the loop;
                        // rows already parsed are still returned.
                        jsonArray.put(new JSONObject(columnData));
                    }
                }
            } catch (Exception e) {
                Logger.error("DatabaseHelper", "getContactsDataFromDB  error", e);
            } finally {
                CloseUtils.close(cursor);
                CloseUtils.close(database);
            }
        }
        Logger.debug("DatabaseHelper", "query cost = " + (System.currentTimeMillis() - startTime));
        return jsonArray;
    }

    /**
     * Inserts one contacts row per JSON object under appKey, all in one transaction. The objects
     * passed in are modified: "otherfriend" is moved to the key "sortkey" before the JSON is
     * stored.
     */
    public void addContacts(List<JSONObject> list, String appKey) {
        Logger.debug("DatabaseHelper", "addContacts size : " + list.size());
        synchronized (lock) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                database.beginTransaction();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonData = list.get(i);
                    ContentValues contentValues = new ContentValues();
                    String sort2 = jsonData.optString("otherfriend", "");
                    String sort1 = jsonData.optString("nick", "");
                    String qid = jsonData.optString("qid", "");
                    String phone = jsonData.optString("phone", "");
                    String weiboid = jsonData.optString("uid", "");
                    jsonData.remove("otherfriend");
                    jsonData.put("sortkey", sort2);
                    String data = jsonData.toString();
                    contentValues.put("sort1", appKey);
                    // The nick value goes into the sort2 column; this is the column getContacts
                    // filters by name.
                    contentValues.put("sort2", sort1);
                    contentValues.put("qid", qid);
                    contentValues.put("phone", phone);
                    contentValues.put("data", data);
                    contentValues.put("weiboid", weiboid);
                    Logger.debug("DatabaseHelper", "addContacts  qid = " + qid + ", weiboid = " + weiboid + ", phone = " + phone + ", data = " + data + ", appKey = " + appKey);
                    database.insert("contacts", null, contentValues);
                }
                // If any step throws, this line is skipped and endTransaction rolls back every
                // insert from this batch.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error("DatabaseHelper", "addContacts  error : ", e);
            } finally {
                if (database != null) {
                    database.endTransaction();
                    CloseUtils.close(database);
                }
            }
        }
    }

    /**
     * Deletes this app's contacts matching any of the given qids, phones or weibo ids in one
     * transaction. A null qids list fails at the size log before the lock is taken. A null phones
     * or weiboIds list throws inside the transaction and rolls back the qid deletes as well.
     */
    public void clearFriendsByQids(List<String> qids, List<String> phones, List<String> weiboIds, String appKey) {
        Logger.debug("DatabaseHelper", "clearFriendsByQids size : " + qids.size());
        synchronized (lock) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                database.beginTransaction();
                for (int i = 0; i < qids.size(); i++) {
                    String qid = qids.get(i);
                    Logger.debug("DatabaseHelper", "clearFriendsByQids qid : " + qid);
                    database.delete("contacts", "qid=? and sort1=?", new String[]{qid, appKey});
                }

                for (int i = 0; i < phones.size(); i++) {
                    String phone = phones.get(i);
                    Logger.debug("DatabaseHelper", "clearFriendsByQids phone : " + phone);
                    database.delete("contacts", "phone=? and sort1=?", new String[]{phone, appKey});
                }

                for (String weiboid : weiboIds) {
                    Logger.debug("DatabaseHelper", "cleartFriendsbyQids weiboid: " + weiboid);
                    database.delete("contacts", "weiboid=? and sort1=?", new String[]{weiboid, appKey});
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error("DatabaseHelper", "clearFriendsByQids qid error : ", e);
            } finally {
                if (database != null) {
                    database.endTransaction();
                    CloseUtils.close(database);
                }
            }

        }
    }

    /**
     * Empties contacts for every app key and leaves contactsmap alone; errors are swallowed
     * silently.
     */
    public void clearContacts() {
        synchronized (lock) {
            SQLiteDatabase database = null;
            try {
                database = getWritableDatabase();
                database.execSQL("delete from contacts");
            } catch (Exception e) {
            } finally {
                CloseUtils.close(database);
            }
        }
    }

    /**
     * Stores the invite flag and time into the data JSON of a contact found by one key. qid is
     * used first, then the MD5 of phone, then weiboid.
     */
    public void updateContactData(String qid, String phone, String weiboid, String isInvited, String lastInviteTime, String appKey) {
        Logger.debug("DatabaseHelper", "updateContactData Entry");
        Logger.debug("DatabaseHelper", "qid=" + qid);
        Logger.debug("DatabaseHelper", "phone=" + phone);
        Logger.debug("DatabaseHelper", "weiboid=" + weiboid);
        Logger.debug("DatabaseHelper", "isInvited=" + isInvited);
        Logger.debug("DatabaseHelper", "lastInviteTime=" + lastInviteTime);
        Logger.debug("DatabaseHelper", "appkey=" + appKey);
        // The contacts phone column is matched against this hash, not the raw phone string.
        String md5 = Md5Util.md5(phone);
        Logger.debug("DatabaseHelper", "phone md5=" + md5);

        String selection = null;
        String selectionArg = null;
        if (!TextUtils.isEmpty(qid)) {
            selection = "qid=?";
            selectionArg = qid;
        } else if (!TextUtils.isEmpty(md5)) {
            selection = "phone=?";
            selectionArg = md5;
        } else if (!TextUtils.isEmpty(weiboid)) {
            selection = "weiboid=?";
            selectionArg = weiboid;
        }

        Logger.debug("DatabaseHelper", "query: " + selection + " value: " + selectionArg);
        // When no key is usable the method returns before taking the lock or opening the database.
        if (TextUtils.isEmpty(selection) || TextUtils.isEmpty(selectionArg))
            return;

        synchronized (lock) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            String columnData = null;
            try {
                database = getWritableDatabase();
                // Only the first matching row's JSON is read, and the update below rewrites data
                // on every row that matches the same key under this app key (sort1).
                cursor = database.query("contacts", new String[]{"data"}, selection + " and sort1=?", new String[]{selectionArg, appKey}, null, null, null, null);
                // nothing to update when no row matches
                if (cursor == null || !cursor.moveToFirst()) {
                    return;
                }
                columnData = cursor.getString(cursor.getColumnIndex("data"));
                Logger.debug("DatabaseHelper", "updateContactData  columnData = " + columnData);
                // If either value fails to parse, columnData keeps the original JSON text, because
                // it is only reassigned after both puts succeed. The update below then rewrites
                // the row unchanged.
                try {
                    JSONObject jsonObject = new JSONObject(columnData);
                    jsonObject.put("is_invited", Integer.parseInt(isInvited));
                    jsonObject.put("last_invited_time", Long.parseLong(lastInviteTime));
                    columnData = jsonObject.toString();
                } catch (Exception e) {
                    Logger.error("DatabaseHelper", "updateContactData Exception!", e);
                }
                ContentValues values = new ContentValues();
                values.put("data", columnData);
                Logger.debug("DatabaseHelper", "update data: " + columnData);
                // The early return above still passes through finally, so the cursor and database
                // are closed on that path too.
                database.update("contacts", values, selection + " and sort1=?", new String[]{selectionArg, appKey});
            } catch (Exception e) {
                Logger.error("DatabaseHelper", "updateContactData Exception2!", e);
            } finally {
                CloseUtils.close(cursor);
                CloseUtils.close(database);
            }
        }

    }

    //拿到phone
    public String getPhoneByMd5(String md5) {
        // Returns the phone number for a hash from contactsmap. It returns "" when no row matches
        // and null if the query throws.
        synchronized (lock) {
            String phone = null;
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                // Reuses the handle from openDatabase when it is still open, which avoids a new
                // open during repeated lookups.
                if ((cachedDatabase != null) &&
                        (cachedDatabase.isOpen())) {
                    database = cachedDatabase;
                } else {
                    database = getReadableDatabase();
                }
                cursor = database.rawQuery("select * from contactsmap where md5=?", new String[]{md5});
                if ((cursor != null) &&
                        (cursor.getCount() != 0) &&
                        (cursor.moveToFirst())) {
                    phone = cursor.getString(cursor.getColumnIndex("phone"));
                } else {
                    phone = "";
                }

            } catch (Exception e) {

            } finally {
                CloseUtils.close(cursor);
                // The handle is closed here whether it was newly opened or the cached one.
                CloseUtils.close(database);
            }
            return phone;
        }
    }

    //拿到nick
    public String getNickByPhone(String phone) {
        // Looks up a nickname in contactsmap by raw phone. It returns "" when nothing matches and
        // null when an exception was swallowed.
        synchronized (lock) {
            String nick = null;
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                database = getReadableDatabase();
                cursor = database.query("contactsmap", new String[]{"nick", "md5", "phone"}, "phone=?", new String[]{phone}, null, null, null, null);
                if ((cursor != null) &&
                        (cursor.getCount() != 0) &&
                        (cursor.moveToFirst())) {
                    nick = cursor.getString(cursor.getColumnIndex("nick"));
                } else {
                    nick = "";
                }
            } catch (Exception e) {
            } finally {
                CloseUtils.close(cursor);
                CloseUtils.close(database);
            }
            return nick;
        }
    }

    //添加phone和md5信息
    public void addContactsMap(List<JSONObject> jsonData) {
        // Inserts one contactsmap row per object, filling missing fields with "". No duplicate
        // check is made, so repeated phones create extra rows, and the lookups read only the first
        // row they find.
        Logger.debug("DatabaseHelper", "begin addContactWithMD5  size : " + jsonData.size());
        synchronized (lock) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                database.beginTransaction();
                for (int i = 0; i < jsonData.size(); i++) {
                    JSONObject jsonObject = jsonData.get(i);
                    ContentValues values = new ContentValues();
                    String nick = jsonObject.optString("nick", "");
                    String md5 = jsonObject.optString("md5", "");
                    String phone = jsonObject.optString("phone", "");
                    values.put("nick", nick);
                    values.put("md5", md5);
                    values.put("phone", phone);

                    database.insert("contactsmap", null, values);
                }
                // A failure anywhere in the loop skips this line, so the whole batch is rolled
                // back, and the catch below gives no log.
                database.setTransactionSuccessful();
            } catch (Exception e) {

            } finally {
                if (database != null) {
                    database.endTransaction();
                    CloseUtils.close(database);
                }
            }
        }
        Logger.debug("DatabaseHelper", "end addContactWithMD5  size : " + jsonData.size());
    }

    //打开数据库
    public void openDatabase() {
        // Opens a new handle only when none is held or the held one has been closed, so repeated
        // calls do not open extra handles.
        synchronized (lock) {
            try {
                if (cachedDatabase == null || !cachedDatabase.isOpen()) {
                    cachedDatabase = getReadableDatabase();
                }
            } catch (Exception e) {
                Logger.error("DatabaseHelper", "", e);
            }
        }
    }

    //关闭数据库
    public void closeDatabase() {
        // Closes the held handle but keeps the reference; openDatabase sees it is closed and
        // replaces it.
        synchronized (lock) {
            try {
                if (cachedDatabase != null && cachedDatabase.isOpen()) {
                    cachedDatabase.close();
                }
            } catch (Exception e) {
                Logger.error("DatabaseHelper", "", e);
            }
        }
    }
}
