/*
 * Serves phone contacts to tests from a static list of {number, name} rows, so lookups that reach
 * the contacts authority read exactly what a test put there.
 */
package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/** The device's phone contacts for tests: rows of {number, name}; a selection matches the number's end. */
public class FakeContactsProvider extends ContentProvider {
    /**
     * Static and shared across instances and tests; each test clears and refills it before use.
     */
    public static final List<String[]> rows = new ArrayList<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] row : rows) {
            // Null args match every row; otherwise "%" signs are dropped from the first arg before
            // the suffix test, so "%0001" matches "139-0000-0001".
            if (args == null || row[0].endsWith(args[0].replace("%", ""))) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A Phone.NUMBER column gets the number, and every other column gets the name.
                    values[i] = projection[i].equals(Phone.NUMBER) ? row[0] : row[1];
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
