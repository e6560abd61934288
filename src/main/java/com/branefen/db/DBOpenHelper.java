/*
 * Local store of the accounts that signed in on this device. The last one stored is the default
 * user that the login screen signs in again; logout clears the default mark.
 */
package com.branefen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branefen.bean.UserInfo;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "gamesdk_user.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "user";

    private static DBOpenHelper instance;
    private final Context appContext;

    private DBOpenHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /**
     * One helper per application context (the process has one; a test run makes one per test).
     */
    public static synchronized DBOpenHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new DBOpenHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (username TEXT PRIMARY KEY, token TEXT, cookie TEXT,"
                + " type INTEGER, isbind INTEGER, bindtype TEXT, applydel TEXT, lasttime TEXT,"
                + " isdefault INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the user (replacing a row of the same username) as the only default user.
     */
    public synchronized void insertUser(UserInfo user) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues none = new ContentValues();
            none.put("isdefault", 0);
            db.update(TABLE, none, null, null);

            ContentValues v = new ContentValues();
            v.put("username", user.getUserName());
            v.put("token", user.getToken());
            v.put("cookie", user.getCookie());
            v.put("type", user.getType());
            v.put("isbind", user.getIsBind());
            v.put("bindtype", user.getBindSSonType());
            v.put("applydel", user.getApplyDel());
            v.put("lasttime", user.getLastTime());
            v.put("isdefault", 1);
            db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The default user, or null when there is none.
     */
    public synchronized UserInfo selectDefaultUser() {
        Cursor c = getReadableDatabase().query(TABLE, null, "isdefault = ?", new String[]{"1"},
                null, null, null, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            UserInfo user = new UserInfo();
            user.setUserName(c.getString(c.getColumnIndexOrThrow("username")));
            user.setToken(c.getString(c.getColumnIndexOrThrow("token")));
            user.setCookie(c.getString(c.getColumnIndexOrThrow("cookie")));
            user.setType(c.getInt(c.getColumnIndexOrThrow("type")));
            user.setIsBind(c.getInt(c.getColumnIndexOrThrow("isbind")));
            user.setBindSSonType(c.getString(c.getColumnIndexOrThrow("bindtype")));
            user.setApplyDel(c.getString(c.getColumnIndexOrThrow("applydel")));
            user.setLastTime(c.getString(c.getColumnIndexOrThrow("lasttime")));
            return user;
        } finally {
            c.close();
        }
    }

    /**
     * Leaves the accounts stored but none of them default, so the next login asks again.
     */
    public synchronized void cancelDefaultUser() {
        ContentValues none = new ContentValues();
        none.put("isdefault", 0);
        getWritableDatabase().update(TABLE, none, "isdefault = ?", new String[]{"1"});
    }
}
