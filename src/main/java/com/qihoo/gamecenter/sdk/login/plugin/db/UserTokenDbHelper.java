/*
 * Stores per-account login records (token, qt, info) in one SQLite table, reached through a single
 * shared helper instance. Each public method takes the static lock and then calls the private
 * helpers queryColumn, insertRow, updateRow and deleteRow. Token, qt and info are stored as Base64
 * ciphertext under a key derived from the device id. getQtByAccount decrypts the stored qt, and
 * getAccountByQt encrypts its argument first so it can match the stored ciphertext. Rows are
 * matched by account with no uniqueness constraint, so reads use only the first matching row.
 */
package com.qihoo.gamecenter.sdk.login.plugin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtils;
import com.qihoo.gamecenter.sdk.login.plugin.auth.AccessChecker;
import com.qihoo.gamecenter.sdk.social.plugin.util.CloseUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.Logger;

public class UserTokenDbHelper extends SQLiteOpenHelper {

    private static final String T = "Plugin.db.UserTokenQTDBHelper";

    /**
     * Static so every caller shares one lock; the public methods acquire it around their reads and
     * writes, and the private helpers rely on their callers holding it.
     */
    private static final Object lock = new Object();

    private Context context;

    private static UserTokenDbHelper instance;

    /**
     * Synchronized so only one instance is built; the context from the first call is kept, and
     * contexts passed later are ignored.
     */
    public static synchronized UserTokenDbHelper getInstance(Context context) {
        Logger.debug(T, "getInstance Entry!");

        if (instance == null) {
            instance = new UserTokenDbHelper(context, "com.qihoo.gamecenter.sdk.user", null, 1);
        }
        return instance;
    }

    private UserTokenDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug(T, "onCreate Entry!");
        // Dropping first lets the CREATE succeed even if a users table is already present.
        db.execSQL("DROP TABLE IF EXISTS users");
        // Nine TEXT columns and no key; every write from this class sets ext1 to ext5 to empty
        // strings.
        db.execSQL("CREATE TABLE users(account TEXT, token TEXT, qt TEXT, info TEXT, ext1 TEXT, ext2 TEXT, ext3 TEXT, ext4 TEXT, ext5 TEXT);");
    }

    /**
     * Does nothing; the helper is always opened at version 1, so no schema migration is defined.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * If nothing matched, return null.
     */
    public String getAccountByQt(String qt) {
        Logger.debug(T, "getAccountByQt Entry!");

        synchronized (lock) {
            // The lookup compares ciphertext, so it only matches while the device-derived key is
            // unchanged; if the key differs, no row matches and null is returned.
            String encryptedQt = encrypt(qt);
            return queryColumn("qt", encryptedQt, "account");
        }
    }

    /**
     * If nothing matched, return null.
     */
    public String getQtByAccount(String acc) {
        Logger.debug(T, "getQtByAccount Entry! acc: " + acc);

        // A denied account gets the same null result as an account with no row.
        if (AccessChecker.isDenied(context, acc)) {
            return null;
        } else {
            synchronized (lock) {
                String qt = queryColumn("account", acc, "qt");
                return decrypt(qt);
            }
        }
    }

    public void updateTokenByAccount(String acc, String newToken) {
        Logger.debug(T, "updateTokenByAccount Entry! account: ", acc);

        synchronized (lock) {
            // qt and info are read already encrypted and written back unchanged; only the new
            // token is encrypted. Nothing is written unless both are non-empty, so an account
            // without a row stays absent.
            String qt = queryColumn("account", acc, "qt");

            String info = queryColumn("account", acc, "info");
            if (!TextUtils.isEmpty(qt) && !TextUtils.isEmpty(info)) {
                updateRow(acc, encrypt(newToken), qt, info, "", "", "", "", "");
            }
        }
    }

    public void updateQtByAccount(String acc, String newQt) {
        Logger.debug(T, "updateTokenByAccount Entry! account: ", acc);

        synchronized (lock) {
            String token = queryColumn("account", acc, "token");
            String info = queryColumn("account", acc, "info");

            // Runs even when no row exists; the update then matches zero rows and creates nothing.
            // A missing token or info is stored as an empty string, and the ext columns are
            // cleared.
            updateRow(acc, token == null ? "" : token, encrypt(newQt), info == null ? "" : info, "", "", "", "", "");
        }
    }

    public void addUserInfo(String acc, String token, String qt, String info) {
        Logger.debug(T, "addUserInfo Entry!", " account = ", acc);

        // Encryption runs outside the lock because it reads only the key, not the table.
        String encToken = encrypt(token);
        String encQt = encrypt(qt);
        String encInfo = encrypt(info);

        // The existence check and the following write share one lock hold, so no other call from
        // this class can change the row in between.
        synchronized (lock) {
            //判断是更新还是添加一行
            if (TextUtils.isEmpty(queryColumn("account", acc, "token"))) {
                //addNewRaw
                insertRow(acc, encToken, encQt, encInfo, "", "", "", "", "");
            } else {
                //updateRaw
                updateRow(acc, encToken, encQt, encInfo, "", "", "", "", "");
            }
        }
    }

    public void removeUserInfo(String acc) {
        Logger.debug(T, "removeUserInfo Entry! acc: " + acc);

        synchronized (lock) {
            // Deletes every row with this account, including duplicates.
            deleteRow("account", acc);
        }
    }

    /**
     * qt, token, account均来自数据库, 不需要做加解密处理
     */
    private String queryColumn(String key, String keyV, String query) {
        // Selects one column where the key column equals keyV and returns its value from the first
        // row, or null if there is no row or any exception occurs (the exception is logged). The
        // cursor and database are closed after every call.
        Logger.debug(T, "doQueryNoLock Entry!");
        Logger.debug(T, "key = " + key);
        Logger.debug(T, "keyV = " + keyV);
        Logger.debug(T, "query = " + query);

        String value = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = getReadableDatabase();
            // keyV is bound as an argument, but key and query are concatenated into the SQL, so
            // they must be column names.
            cursor = database.query("users", new String[]{query}, key + "=?", new String[]{keyV}, null,
                    null, null);
            if (null != cursor) {
                Logger.debug(T, "doquery count: " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    //use first one only.
                    value = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            Logger.error(T, "getUserInfo Exception!", e);
        } finally {
            CloseUtils.close(cursor);
            CloseUtils.close(database);
        }
        return value;
    }

    /**
     * 更新已存在的数据行
     */
    private boolean updateRow(String acc, String token, String qt, String info, String ext1, String ext2, String ext3,
                              String ext4, String ext5) {
        // Rewrites all nine columns on every row whose account matches. Returns true even when no
        // row matched; it returns false only on an exception.
        Logger.debug(T, "updateRaw Entry!");
        try {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues updateValues = new ContentValues();
            updateValues.put("account", acc);
            updateValues.put("token", token);
            updateValues.put("qt", qt);
            updateValues.put("info", info);
            updateValues.put("ext1", ext1);
            updateValues.put("ext2", ext2);
            updateValues.put("ext3", ext3);
            updateValues.put("ext4", ext4);
            updateValues.put("ext5", ext5);
            database.update("users", updateValues, "account=?",
                    new String[]{acc});

            return true;
        } catch (Exception e) {
            Logger.error(T, "updateRaw Exception!", e);
            return false;
        }
    }

    private boolean insertRow(String acc, String token, String qt, String info, String ext1, String ext2, String ext3,
                              String ext4, String ext5) {
        Logger.debug(T, "addNewRaw Entry!");

        try {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues updateValues = new ContentValues();
            updateValues.put("account", acc);
            updateValues.put("token", token);
            updateValues.put("qt", qt);
            updateValues.put("info", info);
            updateValues.put("ext1", ext1);
            updateValues.put("ext2", ext2);
            updateValues.put("ext3", ext3);
            updateValues.put("ext4", ext4);
            updateValues.put("ext5", ext5);
            // The empty string is the null-column hack. insert reports failure as -1 rather than
            // throwing, so this method still returns true then.
            database.insert("users", "", updateValues);

            return true;
        } catch (Exception e) {
            Logger.error(T, "updateRaw Exception!", e);
            return false;
        }
    }

    /**
     * Errors are logged and swallowed, so callers cannot tell whether a row was removed.
     */
    private void deleteRow(String key, String value) {
        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            database.delete("users", key + "=?", new String[]{value});
        } catch (Exception e) {
            Logger.error(T, "removeUserInfo Exception!", e);
        } finally {
            if (database != null) {
                CloseUtils.close(database);
            }
        }
    }

    private String encrypt(String content) {
        // null passes through unencrypted, so a null field stays null in the table.
        if (content == null) {
            return null;
        }
        return CloseUtils.encryptToBase64(content, getCryptKey());
    }

    private String decrypt(String content) {
        if (content == null) {
            return null;
        }
        return CloseUtils.decryptFromBase64(content, getCryptKey());
    }

    public String getCryptKey() {
        // Derive the key from the device id, falling back to a fixed key.
        String sn = DeviceUtils.getDeviceId(context);
        String cryptKey = "[jk1f%v6";
        // Example: a device id "356938035643809" gives the key "v6356938". An empty id, or one
        // shorter than six characters, keeps the fixed fallback key; both forms are eight
        // characters long.
        if (!TextUtils.isEmpty(sn) && sn.length() >= 6) {
            cryptKey = "v6" + sn.substring(0, 6);
        }
        return cryptKey;
    }
}
