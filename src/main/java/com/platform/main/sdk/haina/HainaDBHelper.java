/*
 * SQLite database of the tracking upload queue: one table, one row per record that has been
 * accepted but not yet confirmed by the collector.
 */
package com.platform.main.sdk.haina;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HainaDBHelper extends SQLiteOpenHelper {

	static final String DB_NAME = "haina.db";
	static final String TABLE = "haina";

	public HainaDBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " timestamp TEXT, url TEXT, appid TEXT, content TEXT, sign TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
