/*
 * Owns a SQLite database named `test` that holds one table of the same name, where each row
 * records a type, a time, a user, an integer value, a device id and parts. Callers get the
 * instance from getInstance; add writes a row, and the three query methods map rows to Test
 * objects by column position. Every method closes the database before it returns. onUpgrade does
 * nothing, so raising SQLDB_VERSION alone leaves an existing table unchanged.
 */
package com.telretor.meione.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telretor.meione.entity.Test;

import java.util.ArrayList;
import java.util.List;

public class TestDB extends SQLiteOpenHelper {
	private static final String TABLE_TEST = "test";
	private static final String COLUMN_TEST_TYPE = "type";
	private static final String COLUMN_TEST_TIME = "mtime";
	private static final String COLUMN_TEST_USERID = "userid";
	private static final String COLUMN_TEST_VALUE = "value";
	private static final String COLUMN_TEST_DEVICEID = "deviceid";
	private static final String COLUMN_TEST_PARTS = "parts";
	private static final String COLUMN_ID = "id";

	// Database Version
	public static final int SQLDB_VERSION = 1;

	/**
	 * The instance methods open the database through this static field and not through this, so
	 * getInstance must have run before add or any query.
	 */
	public static TestDB myTest;

	public static TestDB getInstance(Context context) {
		if (myTest == null) {
			myTest = new TestDB(context);
		}
		return myTest;
	}
	 /**
	  * The column order id, type, mtime, userid, value, deviceid, parts is what the positional
	  * reads use (indexes 0 to 6). SQLite gives the declared type LONG numeric affinity, so
	  * integer times are stored as integers.
	  */
	 public final String CREATE_TEST = "CREATE TABLE IF NOT EXISTS `"
		        + TABLE_TEST + "`" + " (" + "`id` INTEGER NOT NULL PRIMARY KEY"
		        + " AUTOINCREMENT," + "`type` INTEGER DEFAULT 0," + "`mtime`"
		        + " LONG DEFAULT 0," + "`userid` INTEGER DEFAULT 0," + "`value`"
		        + " INTEGER DEFAULT 0," + "`deviceid` VARCHAR(255)"
		        + " DEFAULT NULL," + "`parts` INTEGER DEFAULT 0" + ");";
	public TestDB(Context context) {
		// The table name doubles as the database file name.
		super(context, TABLE_TEST, null, SQLDB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TEST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public boolean add(Test test) {

		SQLiteDatabase db = myTest.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_TEST_TYPE, test.getType());
		values.put(COLUMN_TEST_TIME, test.getMtime());
		values.put(COLUMN_TEST_USERID, test.getUserid());
		values.put(COLUMN_TEST_VALUE, test.getMvalue());
		values.put(COLUMN_TEST_DEVICEID, test.getDeviceid());
		values.put(COLUMN_TEST_PARTS, test.getParts());
		// 编写inser之类的语句。
		Long rowId = db.insert(TABLE_TEST, null, values);
		db.close();
		// insert returns -1 on failure, so any positive row id counts as success.
		return rowId > 0;
	}

	/**
	 * Maps only the first row that matches the type, and leaves parts unset; returns null instead
	 * of an empty list when nothing matches.
	 */
	public List<Test> oneTest(String type) {
		SQLiteDatabase db = myTest.getWritableDatabase();
		List<Test> list = new ArrayList<Test>();
		Cursor cursor = db.query(TABLE_TEST, null, "type=?",
				new String[] { type }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			Test t = new Test();
			t.setId(cursor.getInt(0));
			t.setType(cursor.getInt(1));
			t.setMtime(cursor.getLong(2));
			t.setUserid(cursor.getInt(3));
			t.setMvalue(cursor.getInt(4));
			t.setDeviceid(cursor.getString(5));
			list.add(t);
		} else {
			cursor.close();
			db.close();
			return null;
		}
		cursor.close();
		db.close();
		return list;
	}


	/**
	 * Collects every row with this type and this exact mtime, leaves parts unset, and returns null
	 * when none match.
	 */
	public List<Test> queryTest(String type, String _time) {
		SQLiteDatabase db = myTest.getWritableDatabase();
		List<Test> list = new ArrayList<Test>();
		Cursor cursor = db.query(TABLE_TEST, null, "type=? AND mtime=?",
				new String[] { type, _time }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Test t = new Test();
				t.setId(cursor.getInt(0));
				t.setType(cursor.getInt(1));
				t.setMtime(cursor.getLong(2));
				t.setUserid(cursor.getInt(3));
				t.setMvalue(cursor.getInt(4));
				t.setDeviceid(cursor.getString(5));
				list.add(t);
				cursor.moveToNext();
			}
		} else {
			cursor.close();
			db.close();
			return null;
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * The newest count rows of this type and user, oldest first (the order the chart plots).
	 * Never null.
	 */
	public List<Test> lastTests(int type, int userid, int count) {
		SQLiteDatabase db = myTest.getWritableDatabase();
		List<Test> list = new ArrayList<Test>();
		Cursor cursor = db.query(TABLE_TEST, null, "type=? AND userid=?",
				new String[] { String.valueOf(type), String.valueOf(userid) }, null, null,
				"mtime DESC, id DESC", String.valueOf(count));
		// The query returns newest rows first, and inserting each one at index 0 reverses them.
		// For example, mtimes 10, 20 and 30 with count 2 give the cursor order 30, 20 and the list
		// [20, 30]; rows with equal mtime are ordered by id.
		while (cursor.moveToNext()) {
			Test t = new Test();
			t.setId(cursor.getInt(0));
			t.setType(cursor.getInt(1));
			t.setMtime(cursor.getLong(2));
			t.setUserid(cursor.getInt(3));
			t.setMvalue(cursor.getInt(4));
			t.setDeviceid(cursor.getString(5));
			t.setParts(cursor.getInt(6));
			list.add(0, t);
		}
		cursor.close();
		db.close();
		return list;
	}

}
