/*
 * Owns a SQLite database named `mytips` that holds one table of the same name, where each user's
 * tips are stored with tips_id, content, inputtime as text, a day string derived from it, a status
 * flag and tflage. insertTips writes rows; updateStatus changes status by tips_id and user;
 * findTips and getTipsForDate map rows back to Tips; deleteAddress removes rows by tips_id. The
 * instance normally comes from getInstance, and most methods close the database after use. Any
 * version change drops and recreates the table, so stored tips are lost.
 */
package com.telretor.meione.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telretor.meione.entity.Tips;
import com.telretor.meione.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class TipsDB extends SQLiteOpenHelper {

	public static final int SQLDB_VERSION = 5;
	private static final String MY_TIPS = "mytips";

	/**
	 * Every method except findTips opens the database through this field and not through this, so
	 * getInstance must have run first.
	 */
	public static TipsDB myTips;
	private static final String TIPS_CONTENT = "content";
	private static final String TIPS_ID = "tips_id";
	private static final String ID = "id";
	private static final String USERID = "userid";
	private static final String TIPS_TIME = "inputtime";
	private static final String DATE = "date";
	private static final String STATUS = "status";
	private static final String TFLAGE = "tflage";

	public static TipsDB getInstance(Context context) {
		if (myTips == null) {
			myTips = new TipsDB(context);
		}
		return myTips;
	}

	public TipsDB(Context context) {
		super(context, MY_TIPS, null, SQLDB_VERSION);
	}

	/**
	 * Lets a caller choose a different database name, cursor factory or version; the instance
	 * methods still use the myTips singleton.
	 */
	public TipsDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// inputtime is declared varchar, so readers parse it back with Long.parseLong; status is
		// written as an integer flag.
		String COURSE_USER = "create table "
				+ MY_TIPS
				+ "(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT ,"
				+ "tips_id INTEGER DEFAULT 0,"
				+ "content varchar(255),"
				+ "inputtime varchar(15),"
				+ "userid INTEGER DEFAULT 0," 
				+"date varchar(15),"
				+"tflage INTEGER DEFAULT 0,"
				+ "status boolean)";
		db.execSQL(COURSE_USER);
	}

	/**
	 * There is no migration step: any version change, including the move to 5, discards every
	 * stored tip before recreating the empty table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop the old table.
		db.execSQL("DROP TABLE IF EXISTS " + MY_TIPS);
		// Create a new one.
		onCreate(db);

	}

	/**
	 * tips_id holds tips.getId(), not the autoincrement id. date is derived from inputtime through
	 * DateUtils.formatDay and is the key getTipsForDate filters on.
	 */
	public boolean insertTips(Tips tips) {
		SQLiteDatabase db = myTips.getWritableDatabase();
		// 操作添加数据
		ContentValues values = new ContentValues();
		values.put(TIPS_ID, tips.getId());
		values.put(TIPS_CONTENT, tips.getContent());
		values.put(TIPS_TIME, tips.getInputtime());
		values.put(USERID, tips.getUserid());
		String _date = DateUtils.formatDay(tips.getInputtime());
		values.put(DATE, _date);
		values.put(STATUS, tips.getUse_status());
		values.put(TFLAGE, tips.getTflage());
		Long rowId = db.insert(MY_TIPS, null, values);
		db.close();
		return rowId > 0;

	}

	/**
	 * 根据id和用户ID更新status状态。
	 * @param id
	 * @param used
	 * @param uid
	 * @return
	 */
	public boolean updateStatus(int id, boolean used,int uid) {
		// Sets status to 1 or 0 on every row that matches both tips_id and user, and returns true
		// if at least one row changed.
		SQLiteDatabase db = myTips.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(STATUS, used);
		// 更新语句
		long rows = db.update(MY_TIPS, values, TIPS_ID + "=? AND " + USERID + "=?",
				new String[] { String.valueOf(id),String.valueOf(uid) });

		db.close();
		return rows > 0;
	}
	/**
	 * 根据课程ID和用户ID查询课程的内容
	 * @param tipsid
	 * @param uid
	 * @return
	 */
	public Tips findTips(int tipsid,int uid) {
		// Returns null when no row matches, and maps only the first match otherwise. Columns are
		// read as strings and parsed, so a null or non-numeric tips_id, inputtime, userid, status
		// or tflage throws NumberFormatException; the cursor is still closed by the finally block.
		Tips tips = null;
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM " + MY_TIPS + " WHERE " + TIPS_ID
					+ " = ? AND " + USERID +" =?";
			cursor = getReadableDatabase().rawQuery(sql,
					new String[] { String.valueOf(tipsid),String.valueOf(uid) });
			if (cursor.moveToFirst()) {
				 String id = cursor.getString(cursor
						.getColumnIndex(ID));
				 String _tipsid = cursor.getString(cursor
						.getColumnIndex(TIPS_ID));
				 String content = cursor.getString(cursor
						.getColumnIndex(TIPS_CONTENT));
				 String time = cursor.getString(cursor
						.getColumnIndex(TIPS_TIME));
				 String userid = cursor.getString(cursor
						.getColumnIndex(USERID));
				 String status =cursor.getString(cursor.getColumnIndex(STATUS));
				 String date = cursor.getString(cursor.getColumnIndex(DATE));
				String tflageValue =cursor.getString(cursor.getColumnIndex(TFLAGE));
				tips = new Tips();
				tips.setId(Integer.parseInt(_tipsid));
				tips.setContent(content);
				tips.setInputtime(Long.parseLong(time));
                tips.setUserid(Integer.parseInt(userid));
                tips.setUse_status(Integer.parseInt(status));
                tips.setDate(date);
                tips.setTflage(Integer.parseInt(tflageValue));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return tips;
	}

	/**
	 * 根据日期和用户ID查询，课程的内容。
	 * @param date
	 * @param uid
	 * @param order
	 * @return
	 */
	public List<Tips> getTipsForDate(String date,int uid,String order) {
		// order is appended after tips_id in the ORDER BY clause, so it should be ASC or DESC;
		// returns null instead of an empty list when the day has no tips for this user.
		SQLiteDatabase db = myTips.getWritableDatabase();
		List<Tips> list = new ArrayList<Tips>();
		Cursor cursor = db.query(MY_TIPS, new String[] { ID, TIPS_ID,
				TIPS_CONTENT, TIPS_TIME, USERID, DATE ,TFLAGE ,STATUS },
				DATE + "=? AND "+USERID+" =?", new String[] { date,String.valueOf(uid) }, null, null, TIPS_ID +" "+ order);

		if (cursor.getCount() > 0) {
			// 移动到首位
			cursor.moveToFirst();
			// 遍历到最后一行之后结束循环
			while (!cursor.isAfterLast()) {
				Tips tips = new Tips();
				// Indexes follow the projection array: 0 id, 1 tips_id, 2 content, 3 inputtime, 4
				// userid, 5 date, 6 tflage, 7 status; id itself is not mapped.
				tips.setId(cursor.getInt(1));
				tips.setContent(cursor.getString(2));
				tips.setInputtime(Long.parseLong(cursor.getString(3)));
				tips.setUserid(cursor.getInt(4));
				tips.setDate(cursor.getString(5));
				tips.setTflage(cursor.getInt(6));
				tips.setUse_status(cursor.getInt(7));
				list.add(tips);
				// 移动到下一个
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

	public boolean deleteAddress(Tips tips) {
		// Deletes every row with this tips_id for all users; a null tips still opens and closes
		// the database, then returns false.
		SQLiteDatabase db = myTips.getWritableDatabase();
		int rowId = 0;
		if (tips != null) {

			rowId = db.delete(MY_TIPS, TIPS_ID + "=?",
					new String[] { String.valueOf(tips.getId()) });
		}
		db.close();
		return rowId > 0;

	}

}
