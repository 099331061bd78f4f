/*
 * Stores feed posts as rows of text columns named by KEYS, keyed on wid, plus a saved time used
 * for ordering. All reads go through read, which turns each row into a map of the same keys.
 * Values are stored via toString, so numbers read back as Strings.
 */
package com.solrirel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The feed posts saved on the phone ("我的" saved posts), by post id (wid).
 */
public class UserData_love extends SQLiteOpenHelper {
	/**
	 * Table columns and map keys in one list; onCreate, read and saveUser all iterate it, so a new
	 * field needs only a new entry here and a new database.
	 */
	private static final String[] KEYS = { "wid", "love_state", "title", "content", "url", "url_origin", "time",
			"reposts_count", "comments_count", "attitudes_count", "imgWidth", "imgHeight", "url_type", "type",
			"tag", "sort", "_t_pic_id", "_vtid", "album_id" };

	public UserData_love(Context context) {
		super(context, "user_love.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE love (saved INTEGER");
		for (String key : KEYS) {
			// Every column is TEXT and wid alone is the primary key, so a post is stored once.
			sql.append(", ").append(key).append(key.equals("wid") ? " TEXT PRIMARY KEY" : " TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private ArrayList<HashMap<String, Object>> read(String where, String[] args) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Newest saved first; a missing where clause returns every row.
		Cursor c = getReadableDatabase().query("love", KEYS, where, args, null, null, "saved DESC");
		while (c.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < KEYS.length; i++) {
				map.put(KEYS[i], c.getString(i));
			}
			list.add(map);
		}
		c.close();
		return list;
	}

	public ArrayList<HashMap<String, Object>> getList() {
		return read(null, null);
	}

	public boolean isSave(String wid) {
		return !read("wid = ?", new String[] { wid }).isEmpty();
	}

	public HashMap<String, Object> getInfo(String wid) {
		// The post must exist: with no match, get(0) on the empty list throws
		// IndexOutOfBoundsException, so callers check isSave first.
		return read("wid = ?", new String[] { wid }).get(0);
	}

	public void saveUser(HashMap<String, Object> map) {
		ContentValues values = new ContentValues();
		values.put("saved", System.nanoTime());
		for (String key : KEYS) {
			// Keys missing from the map are stored as NULL and read back as null values.
			Object value = map.get(key);
			values.put(key, value == null ? null : value.toString());
		}
		// Saving a wid already present replaces the whole row and gives it a new saved time,
		// moving it to the top.
		getWritableDatabase().insertWithOnConflict("love", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delUid(String wid) {
		getWritableDatabase().delete("love", "wid = ?", new String[] { wid });
	}

	public void Close() {
		close();
	}
}
