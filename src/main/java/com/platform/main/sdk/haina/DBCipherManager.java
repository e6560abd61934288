/*
 * Stores, lists and deletes the queued tracking records of HainaDBHelper's table. The SQL thread
 * inserts, the send thread lists and the upload callback deletes, all through one helper, whose
 * database object serialises them.
 */
package com.platform.main.sdk.haina;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Vector;

public class DBCipherManager {

	private static final String[] COLUMNS = {"id", "timestamp", "url", "appid", "content", "sign"};

	private final HainaDBHelper helper;

	public DBCipherManager(Context context) {
		helper = new HainaDBHelper(context.getApplicationContext());
	}

	/**
	 * Stores the bean as a new row; returns its row id, or -1 when the insert fails.
	 */
	public long insertData(HainaBean bean) {
		ContentValues values = new ContentValues();
		values.put("timestamp", bean.getTimestamp());
		values.put("url", bean.getUrl());
		values.put("appid", bean.getAppid());
		values.put("content", bean.getContent());
		values.put("sign", bean.getSign());
		return helper.getWritableDatabase().insert(HainaDBHelper.TABLE, null, values);
	}

	/**
	 * Every stored row, oldest (lowest id) first.
	 */
	public Vector<HainaBean> queryAllData() {
		Vector<HainaBean> beans = new Vector<HainaBean>();
		Cursor cursor = helper.getReadableDatabase().query(HainaDBHelper.TABLE, COLUMNS,
				null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				HainaBean bean = new HainaBean();
				bean.setId(cursor.getInt(0));
				bean.setTimestamp(cursor.getString(1));
				bean.setUrl(cursor.getString(2));
				bean.setAppid(cursor.getString(3));
				bean.setContent(cursor.getString(4));
				bean.setSign(cursor.getString(5));
				beans.add(bean);
			}
		} finally {
			cursor.close();
		}
		return beans;
	}

	public void deleteData(String id) {
		helper.getWritableDatabase().delete(HainaDBHelper.TABLE, "id = ?", new String[]{id});
	}
}
