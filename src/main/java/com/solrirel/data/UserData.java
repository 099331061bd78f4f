/*
 * Stores picture ids in a single SQLite table, keyed by pic_id with the save time. Callers open a
 * helper, call one or more methods and then Close it.
 */
package com.solrirel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The ids of the pictures liked while logged out, kept until they are sent after log-in.
 */
public class UserData extends SQLiteOpenHelper {

	public UserData(Context context) {
		super(context, "user_like.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// pic_id is the primary key, so each picture appears at most once.
		db.execSQL("CREATE TABLE likes (pic_id TEXT PRIMARY KEY, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<String> getList() {
		ArrayList<String> list = new ArrayList<String>();
		// Oldest like first, by the millisecond time stored on save.
		Cursor c = getReadableDatabase().rawQuery("SELECT pic_id FROM likes ORDER BY time", null);
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	public boolean isSave(String id) {
		Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM likes WHERE pic_id = ?", new String[] { id });
		boolean saved = c.moveToFirst();
		c.close();
		return saved;
	}

	public void saveUser(String id) {
		ContentValues values = new ContentValues();
		values.put("pic_id", id);
		values.put("time", System.currentTimeMillis());
		// Replace on conflict means saving an id already present keeps one row and updates its
		// time.
		getWritableDatabase().insertWithOnConflict("likes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delUid(String id) {
		getWritableDatabase().delete("likes", "pic_id = ?", new String[] { id });
	}

	/**
	 * Empties the whole table, for when every stored id has been handled.
	 */
	public void del() {
		getWritableDatabase().delete("likes", null, null);
	}

	public void Close() {
		close();
	}
}
