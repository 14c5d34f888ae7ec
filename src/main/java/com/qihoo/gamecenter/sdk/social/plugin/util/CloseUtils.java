/*
 * Static helpers for the SDK's social plugin. They turn server JSON about friends into display
 * names, wrap DES/CBC encryption with Base64 and hexadecimal output, and check network state. They
 * also hide the keyboard, set screen orientation and launch the SDK's container activity with a
 * registered callback. Server phone fields hold MD5 hashes. queryPhoneByMd5 hashes device contacts
 * in resumable batches, storing each hashed row in ContactsDatabaseHelper and saving the scan
 * position in PreferenceUtils. getPhoneFromCacheByMd5 reads that cache without scanning, and
 * resolveDisplayName prefers a local contact name over the server nick.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.Base64Util;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ServerResult;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactLookup;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDatabaseHelper;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListConfig;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListRefresher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListWindowUtils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloseUtils extends LoginUtils {

	public static long lastSyncTime = 0;
	/**
	 * Upper-case digits, so toHex output is upper case.
	 */
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'A', 'B', 'C', 'D', 'E', 'F'};
	private static final String[] WEAK_PASSWORDS = new String[] {
		"asdasd",
		"asdfgh",
		"asdfghjkl",
		"Iloveyou",
		"qwerty",
		"Password",
		"Passwd",
		"Woaini",
		"Wodemima",
		"Woaiwojia",
		"zxcvbn",
		"tamade",
		"nimade",
		"123abc",
		"0123456",
		"0123456789",
		"100200",
		"102030",
		"121212",
		"111222",
		"115415",
		"123000",
		"123123",
		"123789",
		"12301230",
		"123321",
		"123456",
		"1234560",
		"123465",
		"1234567",
		"12345678",
		"123456789",
		"1234567890",
		"123123123",
		"1314520",
		"1314521",
		"147258369",
		"147852369",
		"159357",
		"168168",
		"201314",
		"211314",
		"321321",
		"456456",
		"4655321",
		"521521",
		"5201314",
		"520520",
		"741852",
		"741852963",
		"7758258",
		"7758521",
		"654321",
		"852963",
		"987654",
		"963852741",
		"000000",
		"111111",
		"11111111",
		"112233",
		"666666",
		"888888",
		"abcdef",
		"abcabc",
		"abc123",
		"a1b2c3",
		"aaa111",
		"123qwe",
		"qweasd",
		"admin",
		"password",
		"p@ssword",
		"passwd",
		"iloveyou",
		"1qaz2wsx",
		"qwertyuiop",
		"qq123456",
		"1q2w3e4r",
		"123456abc",
		"abc123456",
		"qazwsxedc",
		"1q2w3e4r5t"

	};
	
	/**
	 * Separators stripped by normalizePhone; each entry is replaced everywhere it occurs, so their
	 * order has no effect on the result.
	 */
	public static final String[] SPECIAL_CHARS = {"-", " ", "~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "+", "=",
	};

	/**
	 * Output is always exactly twice the input length; for example, bytes {0x0F, (byte) 0xAB}
	 * become "0FAB".
	 */
	public static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);

		for (int i = 0; i < b.length; i++) {
			// Masking before the shift keeps a negative byte from sign-extending, so -1 (0xFF)
			// gives 'F' and not an out-of-range index.
			sb.append(HEX_DIGITS[(b[i] & 0xF0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0xF]);
		}

		return sb.toString();
	}

	/**
	 * Does nothing unless a focused view exists and already has a window token; a view that is not
	 * attached yet has none.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View localView = activity.getCurrentFocus();
		if (localView != null && imm != null) {
			IBinder binder = localView.getWindowToken();
			if (binder != null) {
				imm.hideSoftInputFromWindow(binder,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * True if any network reports connected or connecting. A missing service, a null array or any
	 * thrown error gives false.
	 */
	public static boolean isNetworkConnected(Context ctx) {
		try {
			ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr == null) {
				return false;
			}

			NetworkInfo[] info = connMgr.getAllNetworkInfo();
			if (info == null) {
				return false;
			}

			for (int i = 0; i < info.length; i++) {
				// The loop returns on the first match, so one active network is enough even while
				// others are down.
				if (info[i].isConnectedOrConnecting()) {
					return true;
				}
			}
		} catch (Throwable t) {
		}
		return false;
	}

	/**
	 * Returns the same result as isNetworkConnected and only adds a tips1 toast when offline; a
	 * failing toast is logged and does not change the result.
	 */
	public static boolean checkNetworkAndToast(Context ctx, String tips1, String tips2) {
		boolean rst = isNetworkConnected(ctx);
		if (!rst) {
			try {
				ToastUtil.show(ctx, tips1, Toast.LENGTH_SHORT, Gravity.BOTTOM);
			} catch (Exception e) {
				Logger.e("Utils", "", e);
			}
		}
		return rst;
	}

	/**
	 * Takes the first 8 characters of randomHexString, so it shares that method's fallback when
	 * SHA1PRNG is unavailable.
	 */
	public static String randomShortId() {
		String rand = randomHexString();
		return rand.substring(0, 8);
	}

	/**
	 * 16 random bytes become a 32-character upper-case hex string.
	 */
	public static String randomHexString() {
		String rst = null;
		try {
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			byte buf[] = new byte[16];
			random.nextBytes(buf);
			rst = toHex(buf);
		} catch (NoSuchAlgorithmException e) {
			// Fallback when SHA1PRNG is missing: the decimal clock value, which is shorter than 32
			// characters and not random.
			rst = Long.toString(System.currentTimeMillis());
		}
		return rst;
	}

	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns null for null or empty data and for any cipher error; callers must handle null and
	 * not expect an exception.
	 */
	public static byte[] desEncrypt(byte[] data, byte[] key) {
		byte[] result = null;
		try {

			if(data != null && data.length > 0) {

				// The key also serves as the CBC IV, so it must be exactly 8 bytes (the DES block
				// size); any other length makes init throw and the method returns null.
				IvParameterSpec iv = new IvParameterSpec(key);

				SecretKeySpec desKeySpec = new SecretKeySpec(key, "DES");

				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

				cipher.init(Cipher.ENCRYPT_MODE, desKeySpec, iv);

				result = cipher.doFinal(data);
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Mirror of desEncrypt with the same key-as-IV setup. Wrong key, bad padding or empty input
	 * all yield null.
	 */
	public static byte[] desDecrypt(byte[] data, byte[] key) {
		byte[] result = null;

		try {

			if(data != null && data.length > 0) {

				IvParameterSpec iv = new IvParameterSpec(key);

				SecretKeySpec desKeySpec = new SecretKeySpec(key, "DES");

				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

				cipher.init(Cipher.DECRYPT_MODE, desKeySpec, iv);

				result = cipher.doFinal(data);
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Null-safe wrapper: a missing or non-array field gives a null array, which processNickList
	 * ignores.
	 */
	public static void processNickListField(Context ctx, JSONObject o, String name, long flag) {
		try {
			processNickList(ctx, o.optJSONArray(name), flag);
		} catch (Exception e) {
		}
	}

	/**
	 * Rewrites each friend object in place: it drops three server fields and replaces the name
	 * field with the value from resolveDisplayName. Errors stop the loop silently, so objects
	 * after a failing one stay untouched.
	 */
	public static void processNickList(Context ctx, JSONArray a, long flag) {
		if (a == null) {
			return;
		}
		try {
			int i = 0;
			int n = a.length();
			for (; i < n; i++) {
				JSONObject o = a.optJSONObject(i);
				if (o != null) {
					String k = "nick";
					String nick = o.optString(k, null);
					String phone = o.optString("phone", null);
					if (!TextUtils.isEmpty(phone)) {
						// flag bit 2: resolve the phone from the cache only
						if ((flag & 2L) != 0) {
							phone = getPhoneFromCacheByMd5(ctx, phone);
						} else {
							phone = queryPhoneByMd5(ctx, phone);
						}
					}
					// These keys are removed before the object is handed on, so later consumers
					// never see them.
					if (o.has("360nick")) {
						o.remove("360nick");
					}
					if (o.has("weibonick")) {
						o.remove("weibonick");
					}
					if (o.has("friendtime")) {
						o.remove("friendtime");
					}
					// Some responses carry the user id as "id" and others as "qid"; the value is
					// used only in the anonymous fallback name.
					String qid = o.optString("id", null);
					if (TextUtils.isEmpty(qid)) {
						qid = o.optString("qid", null);
					}
					// When "nick" is empty but "name" exists, the resolved name is written back to
					// "name"; otherwise it goes to "nick". Example: {"name":"Li"} with no phone
					// ends as {"name":"Li"}.
					if (TextUtils.isEmpty(nick)) {
						k = "name";
						nick = o.optString(k, null);
						if (nick != null) {
							nick = o.optString("name", null);
						} else {
							k = "nick";
						}
					}
					// With bExceptMySelf false, an object with no phone match and no nick gets the
					// anonymous label plus its qid.
					nick = resolveDisplayName(ctx, nick, qid, phone, null, false);
					if (nick != null) {
						o.put(k, nick);
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Fills two display names on the "data" object: "no_self_display_nick" with the anonymous
	 * fallback, and "nick" with the self fallback. A missing "data" key throws inside
	 * getJSONObject and leaves the object unchanged.
	 */
	public static void processFriendData(Context ctx, JSONObject o, boolean bEncrypted, long flag) {
		try {
			JSONObject sub = o.getJSONObject("data");
			if (sub != null) {
				String nick = sub.optString("nick", null);
				String phone = sub.optString("phone", null);
				if (!TextUtils.isEmpty(phone)) {
					// Unless the payload is flagged as encrypted, the phone is discarded, so no
					// contact lookup runs and only the server nick or a fallback is used.
					if (bEncrypted) {
						// flag bit 2: resolve the phone from the cache only
						if ((flag & 2L) != 0) {
							phone = getPhoneFromCacheByMd5(ctx, phone);
						} else {
							phone = queryPhoneByMd5(ctx, phone);
						}
					} else {
						phone = null;
					}
				}
				String qid = sub.optString("id", null);
				if (TextUtils.isEmpty(qid)) {
					qid = sub.optString("qid", null);
				}
				// Both calls share the same inputs and differ only in the fallback used when
				// neither a contact name nor a nick is found.
				String nonSelf = resolveDisplayName(ctx, nick, qid, phone, null, false);
				String isSelf = resolveDisplayName(ctx, nick, qid, phone, null, true);
				if (nonSelf != null) {
					sub.put("no_self_display_nick", nonSelf);
				}
				if (isSelf != null) {
					sub.put("nick", isSelf);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Finds a contact name for a full number, falling back to the cached nick in the contacts
	 * database.
	 */
	public static String lookupContactName(Context ctx, String phone) {
		if (TextUtils.isEmpty(phone)) {
			return null;
		}
		int n = phone.length();
		// Numbers shorter than 11 digits are never looked up, since the comparison below is on
		// 11-digit normalized forms.
		if (n < 11) {
			return null;
		}
		String name = null;
		String lastFour = phone.substring(n - 4);
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};
		// Narrows the provider query by the last four digits, then compares exactly. For example,
		// "13812345678" selects numbers ending in "5678", and a stored "+86 138-1234-5678"
		// normalizes to "13812345678" and matches.
		String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?";
		String[] selectionArgs = new String[] { "%" + lastFour };

		Cursor cursor = ctx.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						projection, selection, selectionArgs, null);

		if (cursor != null && cursor.moveToFirst()) {
			final int phoneColIdx = cursor
					.getColumnIndex(projection[1]);
			final int nameColIdx = cursor
					.getColumnIndex(projection[0]);
			do {
				String matchPhone = cursor.getString(phoneColIdx);
				matchPhone = normalizePhone(matchPhone);
				// Only the first exact match is used; later duplicates under other names are
				// ignored.
				if (phone.equals(matchPhone)) {
					name = cursor.getString(nameColIdx);
					break;
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		// Reached when no device contact matches, including when the provider query returned null.
		if (name == null) {
			name = getNickFromDb(ctx, phone);
		}
		
		return name;
	}

	/**
	 * Priority: local contact name, then server nick, then a fixed placeholder. phone2Contact,
	 * when non-empty, replaces the provider query entirely, so a phone missing from the map gets
	 * no contact name even if the device has one.
	 */
	public static String resolveDisplayName(Context ctx, String nick,
			String qid, String phone, Map phone2Contact, boolean bExceptMySelf) {
		String rst = null;
		if (TextUtils.isEmpty(phone)) {
			if (TextUtils.isEmpty(nick)) {
				if (bExceptMySelf) {
					rst = "我";
				} else {
					if (!TextUtils.isEmpty(qid)) {
						rst = "无名大侠" + qid;
					} else {
						rst = "无名大侠";
					}
				}
			} else {
				rst = nick;
			}
		} else {
			String localNick = null;
			// An empty map counts as absent and triggers a live contacts lookup for this phone.
			if (phone2Contact != null && phone2Contact.size() > 0) {
				localNick = (String) phone2Contact.get(phone);
			} else {
				localNick = lookupContactName(ctx, phone);
			}
			// An empty contact name falls through to the same nick and placeholder rules as the
			// no-phone branch.
			if (TextUtils.isEmpty(localNick)) {
				if (TextUtils.isEmpty(nick)) {
					if (bExceptMySelf) {
						rst = "我";
					} else {
						if (!TextUtils.isEmpty(qid)) {
							rst = "无名大侠" + qid;
						} else {
							rst = "无名大侠";
						}
					}
				} else {
					rst = nick;
				}
			} else {
				rst = localNick;
			}
		}
		return rst;
	}

	public static void renameFieldsInArrayField(JSONObject o, String name) {
		try {
			renameFieldsInArray(o.optJSONArray(name));
		} catch (Exception e) {
		}
	}

	/**
	 * Applies renameFaceAndIdFields to each element; non-object elements come back as null and are
	 * skipped by that method.
	 */
	public static void renameFieldsInArray(JSONArray a) {
		if (a == null) {
			return;
		}

		int i = 0;
		int n = a.length();
		for (; i < n; i++) {
			JSONObject o = a.optJSONObject(i);
			renameFaceAndIdFields(o);
		}
	}

	/**
	 * Renames "face" to "avatar" and "id" to "qid". An existing "qid" is overwritten only when
	 * "id" was present, and a present but null value becomes an empty string.
	 */
	public static void renameFaceAndIdFields(JSONObject o) {
		if (o != null) {
			String face = null;
			if (o.has("face")) {
				face = o.optString("face", "");
				o.remove("face");
			}
			String qid = null;
			if (o.has("id")) {
				qid = o.optString("id", "");
				o.remove("id");
			}
			// The put runs only when the old key existed, so objects without "face" gain no
			// "avatar" key.
			if (face != null) {
				try {
					o.put("avatar", face);
				} catch (Exception e) {
				}
			}
			if (qid != null) {
				try {
					o.put("qid", qid);
				} catch (Exception e) {
				}
			}
		}
	}

	
	/**
	 * Returns null only if building the JSON fails; a null msg still produces an object with
	 * errno.
	 */
	public static String buildErrorJson(int err, String msg) {
		try {
			JSONObject o = new JSONObject();
			o.put("errno", err);
			o.put("errmsg", msg);
			return o.toString();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns the decrypted UTF-8 text. If Base64 decoding, decryption or conversion fails
	 * (desDecrypt's null makes the String constructor throw), the input is returned instead, so
	 * plain JSON passes through unchanged.
	 */
	public static String decodeAndDecrypt(String s, String k) {
		try {
			byte[] bytes = Base64Util.decode(s, 0);
			s = new String(desDecrypt(bytes, k.getBytes()), "UTF-8");
		} catch (Exception e) {
			// Parsing and re-serializing only normalizes valid JSON; invalid text is kept as it
			// was.
			try {
				JSONObject o = new JSONObject(s);
				s = o.toString();
			} catch (Exception e2) {
			}
		}
		return s;
	}

	/**
	 * From API 9 the sensor variants let the device rotate between both landscape or both portrait
	 * directions; older versions get the fixed orientation.
	 */
	public static void setOrientation(boolean bLand, Activity act) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			act.setRequestedOrientation(bLand ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			act.setRequestedOrientation(bLand ?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE  : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
	}

	/**
	 * Synchronized on the class, so concurrent scans cannot overwrite each other's saved position;
	 * getPhoneFromMd5Uncached and getNickFromDb share this lock. Returns the number, an empty
	 * result when not found, or null if there is no ContentResolver.
	 */
	public synchronized static String queryPhoneByMd5(Context ctx, String md5) {
		if (TextUtils.isEmpty(md5)) {
			return "";
		}
		String result = "";
		Cursor cursor = null;
		ContactsDatabaseHelper dbHelper = null;

		try {
			String dbPhone;
			String name;
			dbHelper = ContactsDatabaseHelper.getInstance(ctx);

			dbPhone = dbHelper.getPhoneByMd5(md5);
			if(!TextUtils.isEmpty(dbPhone)) {
				Logger.d("Utils", "getContactFromMD5 findcontact from db : " + dbPhone);
				return dbPhone;
			}
			// when the contacts scan does not find the number, the cached lookup result is returned
			result = dbPhone;
			
			// the scan resumes at the position saved by the previous call; -1 means it is complete
			int queryPos = PreferenceUtils.getInt(ctx, "plugin_contact_quert_position");
			Logger.d("Utils", "get query position from PreferenceUtils " + queryPos);
			// A finished scan means every contact is already hashed in the database, so a miss
			// there is final.
			if(queryPos == -1) {
				return dbPhone;
			}
		
			// Accepts a normalized number whose last 11 characters are '1', a digit from 2 to 9,
			// then nine digits; "13812345678" passes and "12345" does not.
			Pattern pattern = Pattern.compile(".*1[2-9][0-9]{9}$");

			ContentResolver resolver = ctx.getContentResolver();
			if (resolver == null) {
				return null;
			}
			final String sortOrder = null;
			String[] projection = new String[] {
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
			cursor = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection, null, null, sortOrder);
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (cursor != null && cursor.moveToFirst()) {
				// Moves directly to the saved row and not the first; the position is incremented
				// before any continue, so skipped rows are not revisited.
				while (cursor.moveToPosition(queryPos)) {
					queryPos++;
					String number = cursor.getString(0);
					name = cursor.getString(1);
					number = normalizePhone(number);
					JSONObject o = new JSONObject();
					Matcher m = pattern.matcher(number);
					if (!m.matches()) {
						continue;
					} else {
						// Normalization already caps length at 11, so this trim applies only if
						// the pattern matched a longer string.
						if (number.length() > 11) {
							number = number.substring(number.length() - 11, number.length());
						}
						String mdstr = Md5Util.md5(number);
						o.put("nick", name);
						o.put("phone", number);
						o.put("md5", mdstr);
						list.add(o);
						// Every row read in this batch, matched or not, is stored below, so later
						// lookups hit the database.
						if (mdstr.equals(md5)) {
							result = number;
							break;
						}
					}
				}
				if (list.size() > 0) {
					Logger.d("Utils", "begin addContactWithMD5 size = " + list.size() + "," + System.currentTimeMillis());
					dbHelper.addContactsMap(list);
					Logger.d("Utils", "end addContactWithMD5  size = " + list.size() + "," + System.currentTimeMillis());
				}
				// After a break the cursor sits on the matching row, and that position is saved so
				// the next call resumes there. Running past the end, or matching on the last row,
				// stores -1 and marks the scan complete.
				if(!cursor.isLast() && !cursor.isAfterLast()) {
					Logger.d("Utils", "remeber query position " + cursor.getPosition());
					PreferenceUtils.putInt(ctx, "plugin_contact_quert_position", cursor.getPosition());
				} else {
					Logger.d("Utils", "remeber query position -1");
					PreferenceUtils.putInt(ctx, "plugin_contact_quert_position", -1);
				}
			}

		} catch (Throwable e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return result;
	}

	/**
	 * Never reads the contacts provider: it checks the database, then, while a scan is unfinished,
	 * the ContactLookup instance. May return null or empty.
	 */
	public static String getPhoneFromCacheByMd5(Context ctx,
			String md5) {
		String phone = null;
		Logger.d("Utils", "getPhoneFromMd5OnlyCache Entry!");
		ContactsDatabaseHelper dbHelper = ContactsDatabaseHelper.getInstance(ctx);
		
		phone = dbHelper.getPhoneByMd5(md5);
		
		if(TextUtils.isEmpty(phone)) {
			int queryPos = PreferenceUtils.getInt(ctx, "plugin_contact_quert_position");
			Logger.d("Utils", "get query position from PreferenceUtils " + queryPos);
			if(queryPos == -1) {
				return phone;
			}
			// Used only before the scan has finished, when the database may still be missing this
			// hash.
			phone = ContactLookup.getInstance().findPhoneByMd5(md5);
		}

		Logger.d("Utils", "getPhoneFromMd5OnlyCache " + md5 + " --> " + phone);
		return phone;
	}

	/**
	 * Scans every contact from the first row and stops at the first hash match, storing only that
	 * row. Returns "" when nothing matches or an error occurs, and null when there is no
	 * ContentResolver.
	 */
	public synchronized static String getPhoneFromMd5Uncached(Context ctx, String md5) {
		Logger.d("Utils", "getPhoneFromMd5NoCache Entry: " + md5);
		ContactsDatabaseHelper dbHelper = ContactsDatabaseHelper.getInstance(ctx);
		final Pattern pattern = Pattern.compile(".*1[2-9][0-9]{9}$");
		String phone = null;
		Cursor cursor = null;
		ContentResolver resolver = ctx.getContentResolver();
		if (resolver == null) {
			return null;
		}
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
		final String sortOrder = null;

		try {
			cursor = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection, null, null, sortOrder);
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (cursor != null
					&& cursor.moveToFirst()) {
				// In this do-while, continue jumps to moveToNext, so non-matching numbers advance
				// the cursor normally.
				do {
					String number = cursor.getString(0);
					String name = cursor.getString(1);
					number = normalizePhone(number);
					
					JSONObject o = new JSONObject();
					Matcher m = pattern.matcher(number);
					if (!m.matches()) {
						continue;
					} else {
						if (number.length() > 11) {
							number = number.substring(number.length() - 11, number.length());
						}
						String mdstr = Md5Util.md5(number);
						// Only the matching contact is written to the database, unlike
						// queryPhoneByMd5, which stores the whole batch.
						if(mdstr.equals(md5)) {
							o.put("nick", name);
							o.put("phone", number);
							o.put("md5", mdstr);
							list.add(o);
							dbHelper.addContactsMap(list);
							phone = number;
							Logger.d("Utils", "getPhoneFromMd5NoCache fine: " + phone);
							return phone;
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		Logger.d("Utils", "getPhoneFromMd5NoCache failed!");
		return "";
	}

	/**
	 * Returns the nick stored for this phone in the contacts database.
	 */
	public synchronized static String getNickFromDb(Context ctx, String phone) {
		ContactsDatabaseHelper dbHelper = ContactsDatabaseHelper.getInstance(ctx);
		return dbHelper.getNickByPhone(phone);
	}

	public static void openContactDb(Context ctx) {
		ContactsDatabaseHelper dbHelper = ContactsDatabaseHelper.getInstance(ctx);
		dbHelper.openDatabase();
	}

	public static void closeContactDb(Context ctx) {
		ContactsDatabaseHelper dbHelper = ContactsDatabaseHelper.getInstance(ctx);
		dbHelper.closeDatabase();
	}

	public static String getSdkVersionName() {
		return SDKVersion.SDK_NEW_VERSION_NAME;
	}

	public static String getSdkVersionCode() {
		return String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE);
	}

	public static void updateFriendListWindow(Window win) {
		if(FriendListConfig.isEnabled()) {
			if(FriendListWindowUtils.canShow(win)) {
				FriendListRefresher.refresh();
			}
		}
	}
	
	public static void runGc() {
		Logger.d("Utils", "GC next.");
		System.gc();
	}

	/**
	 * Builds a fresh intent for the container activity in the caller's package and copies only two
	 * flags from the given intent, each defaulting to true. The callback is registered and its id
	 * travels in "callback_id".
	 */
	public static void showSdkDialog(Context ctx, Intent intent, String title, String text, String okText, IDispatcherCallback cb) {
		final Intent forward = new Intent();
		forward.setClassName(ctx.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		forward.putExtra("dlg_text", text);
		forward.putExtra("dlg_title", title);
		forward.putExtra("dlg_okbtn_txt", okText);
		forward.putExtra("dlg_type", "ok");
		forward.putExtra("function_code", 531);
		// The extra's type follows the source intent's boolean read, so a non-boolean value there
		// falls back to true.
		forward.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true));
		forward.putExtra("login_bg_transparent", intent.getBooleanExtra("login_bg_transparent", true));
		forward.putExtra("is_in_sdk_call", true);
		forward.putExtra("callback_id", CallbackRegistry.register(cb));
		ctx.startActivity(forward);
	}

	public static String currentTimeMillisString() {
		return Long.toString(new Date().getTime());
	}

	/**
	 * Removes every SPECIAL_CHARS entry and keeps the last 11 characters. For example, "+86
	 * 138-1234-5678" becomes "13812345678". A null phone throws.
	 */
	public static String normalizePhone(String phone) {
		for (String toBeRemoved : SPECIAL_CHARS) {
			phone = phone.replace(toBeRemoved, "");
		}

		// Keeping the tail drops a country prefix such as "86" from longer numbers.
		if (phone.length() > 11) {
			phone = phone.substring(phone.length() - 11);
		}

		return phone;
	}

	public static void resetContactDb(Context ctx) {
		ContactsDatabaseHelper dbHelper = ContactsDatabaseHelper.getInstance(ctx);
		dbHelper.clearContacts();
	}

	/**
	 * Encrypts the platform-charset bytes and Base64-encodes the result; any exception is logged
	 * and gives an empty string.
	 */
	public static String encryptToBase64(String json, String keysecret) {
		String rst = "";
		try {
			byte[] bin = desEncrypt(json.getBytes(), keysecret.getBytes());
			rst = new String(Base64Util.encode(bin, 0));
		} catch (Exception e) {
			Logger.e("Utils", "", e);
		}
		return rst;
	}
	
	/**
	 * Inverse of encryptToBase64, decoding with the platform charset; any failure, including
	 * desDecrypt's null, is logged and gives an empty string.
	 */
	public static String decryptFromBase64(String value, String keysecret) {
		String rst = "";
		try {
			byte[] bin = Base64Util.decode(value.getBytes(), 0);
			rst = new String(desDecrypt(bin, keysecret.getBytes()));
		} catch (Exception e) {
			Logger.e("Utils", "", e);
		}
		return rst;
	}

	/**
	 * Tries the telephony device id, then the Wi-Fi MAC address, then the literal "default", so
	 * the result is never empty.
	 */
	public static String getDeviceIdentifier(Context ctx) {
		String rst = null;
		
		try {
			TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if(telMgr != null) {
				rst = telMgr.getDeviceId();
			}
		} catch (Exception e) {
			;
		}

		if(TextUtils.isEmpty(rst)) {
			rst = getWifiMacAddress(ctx);
		}
		
		if(TextUtils.isEmpty(rst)) {
			rst = "default";
		}
		
		return rst;
	}
	
	/**
	 * Returns null when the Wi-Fi service or connection info is unavailable or any call throws.
	 */
	public static String getWifiMacAddress(Context ctx) {
		String rst = null;
		
		try {
			WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			if(wifiInfo != null) {
				rst = wifiInfo.getMacAddress();
			}
		} catch (Exception e) {
			;
		}
		
		return rst;
	}
	
	/**
	 * Changes the caller's intent in place by adding the callback id and the target class before
	 * starting it; errors are logged and not rethrown.
	 */
	public static void startSdkActivity(Context ctx, Intent intent, IDispatcherCallback cb) {
		Logger.d("Utils", "invokeSdkActivityInterface Entry!");
		try {
			Logger.d("Utils", "invokeSdkActivityInterface fcode = ", intent.getIntExtra("function_code", 0));
			intent.putExtra("callback_id", CallbackRegistry.register(cb));
			intent.setClassName(ctx, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
			ctx.startActivity(intent);
		} catch (Exception e) {
			Logger.e("Utils", "", e);
		}
	}
	
	/**
	 * Decrypts the response (plain JSON passes through decodeAndDecrypt) and records the raw,
	 * decoded and parsed forms. When errno is missing it becomes -1. Any non-zero errno, including
	 * one left after a parse failure, goes to ServerErrorHandler before the result is returned.
	 */
	public static ServerResult checkRelationshipResult(String caller, Context ctx, String result, String keysecret, String tips) {
		String tag = "Utils_" + caller;
		Logger.d(tag, "checkRelationshipServerResult res = ", result);
		ServerResult rst = new ServerResult();
		rst.raw = result;
		try {
			String json = decodeAndDecrypt(result, keysecret);
			rst.decoded = json;
			Logger.d(tag, "decoded = ", json);
			JSONObject o = new JSONObject(json);
			rst.json = o;
			rst.errno = o.optInt("errno", -1);
		} catch (Exception e) {
			Logger.d(tag, "checkRelationshipServerResult Exception! ", e.getLocalizedMessage());
			Logger.e("Utils", "", e);
		}
		
		// The handler runs before returning, so callers get the result even after an error has
		// already been shown.
		if(rst.errno != 0) {
			ServerErrorHandler.handle(ctx, String.valueOf(rst.errno), tips, rst.getErrorMessage(), false);
		}

		return rst;
	}

	/**
	 * Null-safe and idempotent: a closed cursor is skipped and close errors are suppressed.
	 */
	public static void close(Cursor cursor) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same contract as the cursor overload: null or already closed databases are ignored and
	 * errors are suppressed.
	 */
	public static void close(SQLiteDatabase database) {
		try {
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (Exception e) {
		}
	}
}
