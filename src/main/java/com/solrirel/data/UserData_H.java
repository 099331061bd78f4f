/*
 * Keeps a picture history in SQLite, one row per picture id holding every ImageWrapper field as
 * text plus a time. saveUser writes a picture and getList rebuilds the wrappers in newest-first
 * order. The COLUMNS array fixes the order used on both sides, so its order must match the cursor
 * indexes in getList and the values array in saveUser.
 */
package com.solrirel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrirel.tool.ImageWrapper;

import java.util.ArrayList;

/**
 * The view history: each picture opened, newest first, once each.
 */
public class UserData_H extends SQLiteOpenHelper {
	/**
	 * The column order here is the index order getList reads by: 0 is id, 10 is new_height.
	 */
	private static final String[] COLUMNS = { "id", "title", "album_id", "pic_url_x", "pic_url_d",
			"brand_name", "price", "width", "height", "new_width", "new_height" };

	public UserData_H(Context context) {
		super(context, "user_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history (id TEXT PRIMARY KEY, title TEXT, album_id TEXT, pic_url_x TEXT,"
				+ " pic_url_d TEXT, brand_name TEXT, price TEXT, width TEXT, height TEXT, new_width TEXT,"
				+ " new_height TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<ImageWrapper> getList() {
		ArrayList<ImageWrapper> list = new ArrayList<ImageWrapper>();
		// Sorted on the time column, which saveUser refreshes on every save, so the latest-opened
		// picture comes first.
		Cursor c = getReadableDatabase().query("history", COLUMNS, null, null, null, null, "time DESC");
		while (c.moveToNext()) {
			ImageWrapper iw = new ImageWrapper();
			iw.setId(c.getString(0));
			iw.setTitle(c.getString(1));
			iw.setAlbum_id(c.getString(2));
			iw.setPic_url_x(c.getString(3));
			iw.setPic_url_d(c.getString(4));
			iw.setBrand_name(c.getString(5));
			iw.setPrice(c.getString(6));
			iw.setWidth(c.getString(7));
			iw.setHeight(c.getString(8));
			iw.setNew_width(c.getString(9));
			iw.setNew_height(c.getString(10));
			list.add(iw);
		}
		c.close();
		return list;
	}

	public void saveUser(ImageWrapper iw) {
		String[] values = { iw.getId(), iw.getTitle(), iw.getAlbum_id(), iw.getPic_url_x(), iw.getPic_url_d(),
				iw.getBrand_name(), iw.getPrice(), iw.getWidth(), iw.getHeight(), iw.getNew_width(),
				iw.getNew_height() };
		ContentValues row = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			row.put(COLUMNS[i], values[i]);
		}
		// System.nanoTime counts from an arbitrary origin, so it is only good for ordering rows
		// against each other and is not a clock time.
		row.put("time", System.nanoTime());
		// Replacing on the id key drops the old row. Reopening a picture therefore moves it to the
		// top instead of adding a duplicate.
		getWritableDatabase().insertWithOnConflict("history", null, row, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void Close() {
		close();
	}
}
