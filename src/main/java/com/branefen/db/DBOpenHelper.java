/*
 * Keeps saved login accounts in one table of a SQLCipher-encrypted database and flags the most
 * recently saved account as the default login. A single shared instance opens the writable
 * database once in its constructor, and every method runs its SQL through that one handle.
 * insertUser adds or updates a row by userName and makes that row the default. The select methods
 * map rows to UserInfo through fillUser.
 */
package com.branefen.db;

import android.content.Context;
import android.database.Cursor;

import com.branefen.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "zyxuser.db";
	/**
	 * Passphrase passed to getWritableDatabase. An existing database file opens only with the same
	 * passphrase it was created with.
	 */
	public static String key = "PLACEHOLDER_DB_KEY";
	public static final String TABLENAME = "loginuser";
	private static DBOpenHelper instance = null;

	/**
	 * Creates the shared helper on the first call. The Context from that first call is the one
	 * used from then on.
	 */
	public static DBOpenHelper getInstace(Context context) {
		if (instance == null) {
			instance = new DBOpenHelper(context);
		}
		return instance;
	}

	private SQLiteDatabase db = null;

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// The native libraries must be loaded before the database is opened. Opening it for the
		// first time also runs onCreate.
		SQLiteDatabase.loadLibs(context);
		db = getWritableDatabase(key);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The schema does not make userName unique. insertUser's lookup before inserting is what
		// keeps one row per name.
		String sql = "create table "
				+ TABLENAME
				+ " (id                   INTEGER        primary key autoincrement,"
				+ "userName"
				+ "             VARCHAR(20),"
				+ "cookie"
				+ "               VARCHAR(256),"
				+ "lastTime"
				+ "             VARCHAR(64),"
				+ "token"
				+ "      \t\t\tVARCHAR(64),"
				+ "defaultLogin"
				+ "      \tINTEGER)";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void insertUser(UserInfo user) {
		String sql = "";
		String userName = user.getUserName();
		String token = user.getToken();
		String cookie = user.getCookie();
		String lastTime = user.getLastTime();
		// Clears the default flag on every other account first. After the insert or update below,
		// only this userName has defaultLogin = 1.
		sql = "update " + TABLENAME + " set "
				+ "defaultLogin" + "=0 where "
				+ "userName" + "<>?";
		db.execSQL(sql, new String[] { userName });

		// Both statements bind four values in the same order (cookie, lastTime, token, userName),
		// so the single argument array at the end fits either branch.
		if (selectUser(userName) == null) {
			sql = "insert into "
					+ TABLENAME
					+ " ("
					+ "cookie"
					+ ","
					+ "lastTime"
					+ ","
					+ "token"
					+ ","
					+ "defaultLogin"
					+ ","
					+ "userName"
					+ ") values (?,?,?,1,?)";
		} else {

			sql = "update "
					+ TABLENAME
					+ " set "
					+ "cookie"
					+ "=?,"
					+ "lastTime"
					+ "=?,"
					+ "token"
					+ "=?,"
					+ "defaultLogin"
					+ "=1 where "
					+ "userName" + "=?";
		}

		db.execSQL(
				sql,
				new String[] {
						cookie,
						lastTime,
						token,
						userName });
	}

	/**
	 * Clears the flag on every row. selectDefaultUser then returns null until insertUser is called
	 * again.
	 */
	public void cancelDefaultUser() {
		String sql = "update " + TABLENAME + " set "
				+ "defaultLogin" + "=0";
		db.execSQL(sql);
	}

	public UserInfo selectUser(String userName) {
		UserInfo user = null;
		String sql = "select * from " + TABLENAME + " where "
				+ "userName" + "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { userName });
		// Only the first matching row is used. The method returns null when no row matches.
		if (cursor.moveToFirst()) {
			user = fillUser(cursor);
		}
		cursor.close();
		return user;
	}

	public void deleteUser(String userName) {
		String sql = "delete from " + TABLENAME + " where "
				+ "userName" + "=?";
		db.execSQL(sql, new String[] { userName });
	}

	public UserInfo selectDefaultUser() {
		UserInfo user = null;
		String sql = "select * from " + TABLENAME + " where "
				+ "defaultLogin" + "=1";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			user = fillUser(cursor);
		}
		cursor.close();
		return user;
	}

	public int selectUserCount() {
		String sql = "select count(*) from " + TABLENAME;
		Cursor cursor = db.rawQuery(sql, null);
		// count(*) always returns exactly one row, so moveToFirst succeeds even on an empty table
		// and the result is 0.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	public UserInfo selectFirstUser() {
		UserInfo user = null;
		// lastTime is sorted as text, so "newest first" holds only if the stored strings sort in
		// time order.
		String sql = "select * from " + TABLENAME + " order by "
				+ "lastTime" + " desc";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			user = fillUser(cursor);
		}
		cursor.close();
		return user;
	}

	public List<UserInfo> selectUser() {
		List<UserInfo> users = new ArrayList<UserInfo>();
		String sql = "select * from " + TABLENAME + " order by "
				+ "lastTime" + " desc";
		Cursor cursor = db.rawQuery(sql, null);
		// Starting from the position before the first row, moveToNext visits every row. An empty
		// table gives an empty list, never null.
		while (cursor.moveToNext()) {
			UserInfo user = fillUser(cursor);
			users.add(user);
		}
		cursor.close();
		return users;
	}

	/**
	 * Columns are looked up by name, so the column order of select * does not matter.
	 */
	private UserInfo fillUser(Cursor cursor) {
		UserInfo user = new UserInfo();
		user.setUserName(cursor.getString(cursor
				.getColumnIndex("userName")));
		user.setToken(cursor.getString(cursor
				.getColumnIndex("token")));
		user.setLastTime(cursor.getString(cursor
				.getColumnIndex("lastTime")));
		user.setCookie(cursor.getString(cursor
				.getColumnIndex("cookie")));
		user.setDefaultLogin(cursor.getInt(cursor
				.getColumnIndex("defaultLogin")));

		return user;
	}
}
