/*
 * Maps the md5 of each mobile number in the device contacts to the number itself, so a hashed
 * number can be turned back into the contact's number. The index is built once, on the first
 * findPhoneByMd5 call, under the instance lock, and kept for the life of the process.
 */
package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.app.ActivityThread;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.social.plugin.util.CloseUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 手机联系人号码按 md5 的内存索引，第一次查找时从通讯录建立
 */
public class ContactLookup {

    private static final ContactLookup instance = new ContactLookup();
    /**
     * Accepts text that ends in 1, then a digit from 2 to 9, then nine more digits: eleven digits
     * in all after normalizing.
     */
    private static final Pattern MOBILE = Pattern.compile(".*1[2-9][0-9]{9}$");
    private Map<String, String> phoneByMd5;

    public static ContactLookup getInstance() {
        return instance;
    }

    public synchronized String findPhoneByMd5(String md5) {
        if (phoneByMd5 == null) {
            phoneByMd5 = load(ActivityThread.currentApplication());
        }
        return phoneByMd5.get(md5);
    }

    private static Map<String, String> load(Context ctx) {
        Map<String, String> index = new HashMap<String, String>();
        Cursor cursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        // A null cursor gives an empty index, which is cached just like a full one.
        while (cursor != null && cursor.moveToNext()) {
            String number = CloseUtils.normalizePhone(cursor.getString(0));
            if (MOBILE.matcher(number).matches()) {
                index.put(Md5Util.md5(number), number);
            }
        }
        CloseUtils.close(cursor);
        return index;
    }
}
