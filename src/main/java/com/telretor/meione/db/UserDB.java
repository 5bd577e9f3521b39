/*
 * Keeps one user's profile in a local SQLite table named user, stored in a database file also
 * named user, through a lazily created shared helper. getInstance builds that helper on its first
 * call, and onCreate makes the table when the file is first created. add stores a MyInformation as
 * a new row, and update rewrites the row whose userid matches. refresh inserts only when no row
 * with that userid exists yet, and findUser reads a row back into a fresh MyInformation. add and
 * update reach the database through the static myUser, so getInstance must have been called before
 * them.
 */
package com.telretor.meione.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telretor.meione.entity.MyInformation;

/**
 * 我的个人信息资料
 * 
 */
public class UserDB extends SQLiteOpenHelper {

	/**
	 * Schema version handed to SQLiteOpenHelper; opening a file stored at another version makes
	 * the helper call onUpgrade, which changes nothing here.
	 */
	public static final int SQLDB_VERSION = 1;
	/**
	 * Shared instance assigned by getInstance and read by add and update; it stays null until
	 * getInstance first runs.
	 */
	public static UserDB myUser;
	/**
	 * IF NOT EXISTS makes the statement harmless when the table already exists. The from column is
	 * backquoted because FROM is an SQL keyword, and any column an insert leaves out gets 0 or
	 * NULL.
	 */
	public final String CREATE_USER = "CREATE TABLE IF NOT EXISTS `user` ("
			+ "`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "`userid` INTEGER DEFAULT 0,"
			+ "`name` VARCHAR(255) DEFAULT NULL,"
			+ "`face` VARCHAR(255) DEFAULT NULL,"
			+ "`jointime` VARCHAR(255) DEFAULT NULL,"
			+ "`gender` INTEGER DEFAULT 0,"
			+ "`from` VARCHAR(255) DEFAULT NULL,"
			+ "`userstatus` INTEGER DEFAULT 0,"
			+ "`birthday` VARCHAR(255) DEFAULT NULL,"
			+ "`height` VARCHAR(255) DEFAULT NULL,"
			+ "`marriage` INTEGER DEFAULT 0,"
			+ "`city` VARCHAR(255) DEFAULT NULL,"
			+ "`defaultCycle` INTEGER DEFAULT 0,"
			+ "`periodLength` INTEGER DEFAULT 0,"
			+ "`defaultOvulation` INTEGER DEFAULT 0,"
			+ "`periodEndDate` VARCHAR(255) DEFAULT NULL,"
			+ "`dueDate` VARCHAR(255) DEFAULT NULL,"
			+ "`babyBirthday` VARCHAR(255) DEFAULT NULL,"
			+ "`grade` INTEGER DEFAULT 0" + ");";

	private static final String TABLE_USER = "user";
	private static final String COLUMN_ID = "id";// 用户自增id
	private static final String COLUMN_USER_ID = "userid";// 用户id
	private static final String COLUMN_USER_NAME = "name";// 用户名
	private static final String COLUMN_USER_FACE = "face";// 用户头像
	private static final String COLUMN_USER_JOINTIME = "jointime";// 注册时间
	private static final String COLUMN_USER_GENDER = "gender";// 性别
	/**
	 * Because this name is an SQL keyword, add and update wrap it in backquotes when they use it
	 * as a ContentValues key, since that key ends up in the generated SQL text.
	 */
	private static final String COLUMN_USER_FROM = "from";// 认证来源
	private static final String COLUMN_USER_USERSTATUS = "userstatus";// 状态
	private static final String COLUMN_USER_BIRTHDAY = "birthday";// 生日
	private static final String COLUMN_USER_HEIGHT = "height";// 身高
	private static final String COLUMN_USER_MARRIAGE = "marriage";// 婚否
	private static final String COLUMN_USER_CITY = "city";// 所在城市
	private static final String COLUMN_USER_DEFAULTCYCLE = "defaultCycle";// 默认月经周期
	private static final String COLUMN_USER_PERIODLENGTH = "periodLength";// 默认经期天数
	private static final String COLUMN_USER_DEFAULTOVULATION = "defaultOvulation";// 默认排卵日
	private static final String COLUMN_USER_PERIODENDDATE = "periodEndDate";// 经期结束日
	private static final String COLUMN_USER_DUEDATE = "dueDate";// 预产期
	private static final String COLUMN_USER_BABYBIRTHDAY = "babyBirthday";// 宝宝生日
	private static final String COLUMN_USER_GRADE = "grade";// 等级

	/**
	 * Every later call returns the first helper, and the context passed to those calls is ignored.
	 */
	public static UserDB getInstance(Context context) {
		if (myUser == null) {
			myUser = new UserDB(context);
		}
		return myUser;
	}

	public UserDB(Context context) {
		// The table name doubles as the database file name, and the null cursor factory gives
		// default cursors.
		super(context, TABLE_USER, null, SQLDB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, so the table is made once per file.
		db.execSQL(CREATE_USER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 添加我的资料信息
	 */
	public boolean add(MyInformation myinfo) {
		// Opens the database through myUser rather than this; the two are the same object when the
		// caller got this helper from getInstance.
		SQLiteDatabase db = myUser.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_USER_ID, myinfo.getUserid());
		cv.put(COLUMN_USER_NAME, myinfo.getName());
		cv.put(COLUMN_USER_FACE, myinfo.getFace());
		cv.put(COLUMN_USER_JOINTIME, myinfo.getJointime());
		cv.put(COLUMN_USER_GENDER, myinfo.getGender());
		cv.put("`" + COLUMN_USER_FROM + "`", myinfo.getFrom());
		cv.put(COLUMN_USER_USERSTATUS, myinfo.getUserStatus());
		cv.put(COLUMN_USER_BIRTHDAY, myinfo.getBirthday());
		cv.put(COLUMN_USER_HEIGHT, myinfo.getHeight());
		cv.put(COLUMN_USER_MARRIAGE, myinfo.getMarriage());
		cv.put(COLUMN_USER_CITY, myinfo.getCity());
		cv.put(COLUMN_USER_DEFAULTCYCLE, myinfo.getDefaultCycle());
		cv.put(COLUMN_USER_PERIODLENGTH, myinfo.getPeriodLength());
		cv.put(COLUMN_USER_DEFAULTOVULATION, myinfo.getDefaultOvulation());
		cv.put(COLUMN_USER_PERIODENDDATE, myinfo.getPeriodEndDate());
		cv.put(COLUMN_USER_DUEDATE, myinfo.getDueDate());
		cv.put(COLUMN_USER_BABYBIRTHDAY, myinfo.getBabyBirthday());
		cv.put(COLUMN_USER_GRADE, myinfo.getGrade());
		// insert returns the new row id, or -1 on failure; AUTOINCREMENT ids start at 1, so any
		// successful insert gives key > 0.
		long key = db.insert(TABLE_USER, null, cv);
		db.close();
		return key > 0;
	}

	/**
	 * 更新我的资料信息
	 */
	public boolean update(MyInformation myinfo) {
		SQLiteDatabase db = myUser.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// userid is written back with its own value, since it is also the match key in the WHERE
		// clause below.
		cv.put(COLUMN_USER_ID, myinfo.getUserid());
		cv.put(COLUMN_USER_NAME, myinfo.getName());
		cv.put(COLUMN_USER_FACE, myinfo.getFace());
		cv.put(COLUMN_USER_JOINTIME, myinfo.getJointime());
		cv.put(COLUMN_USER_GENDER, myinfo.getGender());
		cv.put("`" + COLUMN_USER_FROM + "`", myinfo.getFrom());
		cv.put(COLUMN_USER_USERSTATUS, myinfo.getUserStatus());
		cv.put(COLUMN_USER_BIRTHDAY, myinfo.getBirthday());
		cv.put(COLUMN_USER_HEIGHT, myinfo.getHeight());
		cv.put(COLUMN_USER_MARRIAGE, myinfo.getMarriage());
		cv.put(COLUMN_USER_CITY, myinfo.getCity());
		cv.put(COLUMN_USER_DEFAULTCYCLE, myinfo.getDefaultCycle());
		cv.put(COLUMN_USER_PERIODLENGTH, myinfo.getPeriodLength());
		cv.put(COLUMN_USER_DEFAULTOVULATION, myinfo.getDefaultOvulation());
		cv.put(COLUMN_USER_PERIODENDDATE, myinfo.getPeriodEndDate());
		cv.put(COLUMN_USER_DUEDATE, myinfo.getDueDate());
		cv.put(COLUMN_USER_BABYBIRTHDAY, myinfo.getBabyBirthday());
		cv.put(COLUMN_USER_GRADE, myinfo.getGrade());
		// The result is the count of rows whose userid matches. If none match, nothing is written
		// and false comes back; for example, updating userid 7 before any add of 7 returns false.
		long key = db.update(TABLE_USER, cv, COLUMN_USER_ID + "=?",
				new String[] { String.valueOf(myinfo.getUserid()) });
		return key > 0;
	}

	/**
	 * 查询或更新我的资料信息
	 */
	public void refresh(MyInformation myinfo) {
		int userId = myinfo.getUserid();
		Cursor cursor = null;
		// Ids of 0 or less skip the whole method, so a profile still carrying userid 0 is never
		// stored here.
		if (userId > 0) {
			try {
				cursor = this
						.getReadableDatabase()
						.rawQuery(
								"SELECT * FROM " + TABLE_USER + " WHERE "
										+ COLUMN_USER_ID + " = ?",
								new String[] { String.valueOf(userId) });
				// An existing row is left untouched and only a missing one triggers add, so
				// calling refresh twice with userid 5 inserts exactly one row.
				if (!cursor.moveToFirst()) {
					this.add(myinfo);
				}
			} finally {
				if (cursor != null) {
					// The cursor is closed on every path, including when add throws.
					cursor.close();
				}
			}
		}
	}

	/**
	 * 查询我的资料信息
	 */
	public MyInformation findUser(int userId) {
		// Returned even when no row is found, so the caller gets whatever values the MyInformation
		// constructor sets.
		MyInformation data = new MyInformation();
		Cursor cursor = null;
		try {
			if (userId > 0) {
				cursor = this.getReadableDatabase().rawQuery(
						"SELECT * FROM " + TABLE_USER + " WHERE "
								+ COLUMN_USER_ID + " = ?",
						new String[] { String.valueOf(userId) });
			} else {
				// With no positive id, every row is selected and only the first one the cursor
				// yields is read; for example, findUser(0) returns the first stored profile.
				cursor = this.getReadableDatabase().rawQuery(
						"SELECT * FROM " + TABLE_USER, null);
			}

			if (cursor.moveToFirst()) {
				int myId = cursor.getInt(cursor
						.getColumnIndex(COLUMN_USER_ID));
				String name = cursor.getString(cursor
						.getColumnIndex(COLUMN_USER_NAME));
				String face = cursor.getString(cursor
						.getColumnIndex(COLUMN_USER_FACE));
				String joinTime = cursor.getString(cursor
						.getColumnIndex(COLUMN_USER_JOINTIME));
				int gender = cursor.getInt(cursor
						.getColumnIndex(COLUMN_USER_GENDER));
				// The result column is named from without backquotes, so the plain constant finds
				// it here.
				String from = cursor.getString(cursor
						.getColumnIndex(COLUMN_USER_FROM));
				int userStatus = cursor.getInt(cursor
						.getColumnIndex(COLUMN_USER_USERSTATUS));
				String birthday = cursor.getString(cursor
						.getColumnIndex(COLUMN_USER_BIRTHDAY));
				String height = cursor.getString(cursor
						.getColumnIndex(COLUMN_USER_HEIGHT));
				int marriage = cursor.getInt(cursor
						.getColumnIndex(COLUMN_USER_MARRIAGE));
				String city = cursor.getString(cursor
						.getColumnIndex(COLUMN_USER_CITY));
				int defaultCycle = cursor.getInt(cursor
						.getColumnIndex(COLUMN_USER_DEFAULTCYCLE));
				int periodLength = cursor.getInt(cursor
						.getColumnIndex(COLUMN_USER_PERIODLENGTH));
				int defaultOvulation = cursor.getInt(cursor
						.getColumnIndex(COLUMN_USER_DEFAULTOVULATION));
				String periodEndDate = cursor.getString(cursor
						.getColumnIndex(COLUMN_USER_PERIODENDDATE));
				String dueDate = cursor.getString(cursor
						.getColumnIndex(COLUMN_USER_DUEDATE));
				String babyBirthday = cursor.getString(cursor
						.getColumnIndex(COLUMN_USER_BABYBIRTHDAY));
				int grade = cursor.getInt(cursor
						.getColumnIndex(COLUMN_USER_GRADE));

				data.setUserid(myId);
				data.setName(name);
				data.setFace(face);
				data.setJointime(joinTime);
				data.setGender(gender);
				data.setFrom(from);
				data.setUserStatus(userStatus);
				data.setBirthday(birthday);
				data.setHeight(height);
				data.setMarriage(marriage);
				data.setCity(city);
				data.setDefaultCycle(defaultCycle);
				data.setPeriodLength(periodLength);
				data.setDefaultOvulation(defaultOvulation);
				data.setPeriodEndDate(periodEndDate);
				data.setDueDate(dueDate);
				data.setBabyBirthday(babyBirthday);
				data.setGrade(grade);

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

}
