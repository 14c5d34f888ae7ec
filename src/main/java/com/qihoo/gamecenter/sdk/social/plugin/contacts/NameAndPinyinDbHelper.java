/*
 * Caches contact nicknames with their pinyin forms in one SQLite table, reached through a single
 * lazily created instance. A data version kept in preferences ages the rows. getUnknownNames
 * raises that version, restamps every nickname already stored and returns the ones missing, and
 * addDatas inserts entries stamped with whatever version is current. deleteUnusedData drops rows
 * whose stamp trails the version by more than 3. The four public data methods share one static
 * lock and open and close the database on each call.
 */
package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.social.plugin.util.CloseUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.social.plugin.util.PinyinConverter;
import com.qihoo.gamecenter.sdk.social.plugin.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 名字和拼音转换的SQLite存储类
 */

public class NameAndPinyinDbHelper extends SQLiteOpenHelper {

	/**
	 * One row to insert: pinyin is written to the pinyin column and pinyinSearch to the
	 * pinyinsearch column.
	 */
	public static class NameEntry{
		public String name;
		public String pinyin;
		public String pinyinSearch;
	}
	
	private Context context;
	private static NameAndPinyinDbHelper instance;
	private static final Object lock = new Object();

	/**
	 * Only the first call's context is kept. The database name and version 1 are fixed, so later
	 * contexts are ignored.
	 */
	public synchronized static NameAndPinyinDbHelper getInstance(Context context) {
		Logger.debug("Plugin.db.NameAndPinyinDbHelper", "getInstance Entry!");

		if (instance == null) {
			instance = new NameAndPinyinDbHelper(context,
					"com.qihoo.gamecenter.sdk.namepinyin", null, 1);
		}
		return instance;
	}

	private NameAndPinyinDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.debug("Plugin.db.NameAndPinyinDbHelper", "onCreate Entry!");

		// Dropping first means creation always starts from an empty table. The shown code writes
		// ext1 to ext5 only as empty strings.
		db.execSQL("DROP TABLE IF EXISTS namepinyin");
		db.execSQL("CREATE TABLE namepinyin("
				+ "name TEXT, pinyinsearch TEXT, pinyin TEXT, hitonversion TEXT, ext1 TEXT, ext2 TEXT, ext3 TEXT, ext4 TEXT, ext5 TEXT );");
	}

	/**
	 * With the version fixed at 1, this is never reached.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// pinyinsearch like ? or pinyin like ?
	public List<String> queryName(String query) {
		Logger.debug("Plugin.db.NameAndPinyinDbHelper",
				"queryName Entry! query: " + query);

		synchronized (lock) {
			// Example: "%zhang%" is bound as-is against pinyinsearch, then trimmed to "zhang".
			// Each string p returned by toPinyinList adds "% p%" against pinyin, which matches p
			// only after a space. A null query throws inside the try and yields an empty list.
			List<String> queryResult = new ArrayList<String>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;

			try {
				StringBuilder sb = new StringBuilder();
				List<String> queryStrList = new ArrayList<String>();
				sb.append("pinyinsearch like ?");
				queryStrList.add(query);
				// Only one leading and one trailing % are stripped, and only for the pinyin
				// conversion. The first argument keeps the original pattern.
				if (query.startsWith("%")) {
					query = query.substring(1, query.length());
				}
				if (query.endsWith("%")) {
					query = query.substring(0, query.length() - 1);
				}
				List<String> pinyins = PinyinConverter.toPinyinList(query);
				if (pinyins != null && pinyins.size() > 0) {
					for (String pinyin : pinyins) {
						sb.append(" or ");
						sb.append("pinyin like ?");
						queryStrList.add("% " + pinyin + "%");
					}
				}
				// The escape clause is added only when the trimmed query holds "/%", and then to
				// every like in the selection.
				String selection = sb.toString();
				if (query.contains("/%")) {
					selection = selection.replace("like ?", "like ? escape '/'");
				}
				String[] selectionArgs = queryStrList
						.toArray(new String[queryStrList.size()]);

				cursor = db.query("namepinyin", new String[] { "name" },
						selection, selectionArgs, null, null, null);

				if (cursor != null) {
					Logger.debug("Plugin.db.NameAndPinyinDbHelper",
							"doquery count: " + cursor.getCount());

					// Names are not deduplicated, so a name appears once per matching row. Empty
					// or null names are skipped.
					if (cursor.moveToFirst()) {
						do {
							String name = cursor.getString(0);
							if (!TextUtils.isEmpty(name)) {
								queryResult.add(name);
							}
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {

				Logger.error("Plugin.db.NameAndPinyinDbHelper",
						"queryName Exception!", e);
			} finally {
				CloseUtils.close(cursor);
				CloseUtils.close(db);
			}

			return queryResult;
		}
	}

	/**
	 * A null or empty list returns without opening the database. There is no duplicate check, so
	 * an existing name gets a second row. An exception skips setTransactionSuccessful, which rolls
	 * back every insert in the batch.
	 */
	public void addDatas(List<NameEntry> nameEntrys) {
		Logger.debug("Plugin.db.NameAndPinyinDbHelper", "addDatas Entry!");

		if (nameEntrys == null || nameEntrys.size() <= 0)
			return;

		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				db = this.getWritableDatabase();
				db.beginTransaction();

				Iterator<NameEntry> iter = nameEntrys.iterator();
				while (iter.hasNext()) {
					NameEntry entry = iter.next();
					ContentValues cv = new ContentValues();
					cv.put("name", entry.name);
					cv.put("pinyinsearch", entry.pinyinSearch);
					cv.put("pinyin", entry.pinyin);
					// Read per entry, so rows inserted after getUnknownNames carry the version it
					// just raised.
					cv.put("hitonversion", Long.toString(getDataVersion()));
					cv.put("ext1", "");
					cv.put("ext2", "");
					cv.put("ext3", "");
					cv.put("ext4", "");
					cv.put("ext5", "");
					db.insert("namepinyin", null, cv);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error("Plugin.db.NameAndPinyinDbHelper", "", e);
			} finally {
				if (db != null) {
					db.endTransaction();
					CloseUtils.close(db);
				}
			}
		}
	}

	/**
	 * Returns null, not an empty set, for null or empty input. The version is raised and saved
	 * before the database opens, even if every lookup later fails. Example: stored 5 becomes 6,
	 * and each nick found is restamped "6".
	 */
	public Set<String> getUnknownNames(List<JSONObject> friendsInfos) {
		Logger.debug("Plugin.db.NameAndPinyinDbHelper",
				"getUnknownNames Entry!");

		synchronized (lock) {
			if (friendsInfos == null || friendsInfos.size() <= 0)
				return null;

			Set<String> unknownNames = new HashSet<String>();
			SQLiteDatabase db = null;
			// a cursor whose close failed is closed again in the outer finally
			Cursor cursor = null;
			long dataVersionPlusOne = getDataVersion() + 1;
			saveDataVersion(dataVersionPlusOne);

			try {
				db = this.getWritableDatabase();
				db.beginTransaction();

				Iterator<JSONObject> iter = friendsInfos.iterator();
				while (iter.hasNext()) {
					JSONObject friendInfo = iter.next();
					try {
						// A missing "nick" throws here. The inner catch skips that friend, so it
						// is neither restamped nor reported.
						String name = friendInfo.getString("nick");
						if (TextUtils.isEmpty(name))
							continue;

						cursor = db.query("namepinyin", new String[] {
								"pinyinsearch", "pinyin" }, "name=?",
								new String[] { name }, null, null, null);

						boolean found = false;
						// Only the first matching row supplies the pinyin, but the update by name
						// restamps every row with that name.
						if (cursor != null && cursor.getCount() > 0) {
							if (cursor.moveToFirst()) {
								found = true;

								String pinyinsearch = cursor.getString(0);
								String pinyin = cursor.getString(1);
								ContentValues cv = new ContentValues();
								cv.put("name", name);
								cv.put("pinyinsearch", pinyinsearch);
								cv.put("pinyin", pinyin);
								cv.put("hitonversion",
										Long.toString(getDataVersion()));
								cv.put("ext1", "");
								cv.put("ext2", "");
								cv.put("ext3", "");
								cv.put("ext4", "");
								cv.put("ext5", "");
								db.update("namepinyin", cv, "name=?",
										new String[] { name });
							}
						}
						if (!found) {
							unknownNames.add(name);
						}
					} catch (Exception e) {
						Logger.error("Plugin.db.NameAndPinyinDbHelper", "",
								e);
					} finally {
						CloseUtils.close(cursor);
						cursor = null;
					}
				}
				// Per-friend failures are caught inside the loop, so they do not roll back the
				// other updates.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error("Plugin.db.NameAndPinyinDbHelper", "", e);
			} finally {
				CloseUtils.close(cursor);
				if (db != null) {
					db.endTransaction();
					CloseUtils.close(db);
				}
			}

			return unknownNames;
		}
	}

	public void deleteUnusedData() {
		Logger.debug("Plugin.db.NameAndPinyinDbHelper",
				"delUnusedData Entry!");

		synchronized (lock) {
			// With a version of 0 or less, nothing has been aged yet, so the method returns
			// without opening the database.
			if (getDataVersion() <= 0) {
				return;
			}

			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = this.getWritableDatabase();
				db.beginTransaction();

				long dataVersion = getDataVersion();
				Set<String> unusedDataSet = new HashSet<String>();
				cursor = db.query("namepinyin", new String[] { "name",
						"hitonversion" }, null, null, null, null, null);

				if (cursor != null) {
					while (cursor.moveToNext()) {
						String hitOnVersion = cursor.getString(1);
						// A null or unparsable stamp counts as 0, so such a row is removed once
						// the version exceeds 3.
						long ver = 0;
						try {
							ver = Long.parseLong(hitOnVersion);
						} catch (Exception error) {
						}

						// Example with version 10: stamp "6" gives 4 and is deleted, while stamp
						// "7" gives 3 and is kept. A row stamped v survives until the version
						// reaches v+4.
						if (dataVersion - ver > 3) {
							unusedDataSet.add(cursor.getString(0));
						}
					}
				}

				Logger.debug("Plugin.db.NameAndPinyinDbHelper", "detect "
						+ unusedDataSet.size()
						+ " unused data! delete them!");

				if (unusedDataSet.size() > 0) {
					Iterator<String> iter = unusedDataSet.iterator();
					while (iter.hasNext()) {
						// Deleting by name also removes any newer duplicate row with the same
						// name.
						db.delete("namepinyin", "name=?",
								new String[] { iter.next() });
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error("Plugin.db.NameAndPinyinDbHelper", "", e);
			} finally {
				CloseUtils.close(cursor);
				if (db != null) {
					db.endTransaction();
					CloseUtils.close(db);
				}
			}
		}
	}

	/**
	 * The version lives in preferences, not in the database, so recreating the table in onCreate
	 * does not reset it.
	 */
	private void saveDataVersion(long ver) {
		PreferenceUtils.putLong(context, "name_and_pinyin_db_data_ver", ver);
	}

	private long getDataVersion() {
		return PreferenceUtils.getLong(context, "name_and_pinyin_db_data_ver");
	}
}
