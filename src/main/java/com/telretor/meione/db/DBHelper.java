package com.telretor.meione.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库: the Records table of the day records (RecordModel), one row per recordDate.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "records.db";
	private static final int DB_VERSION = 1;

	private static DBHelper instance;
	private Context context;

	/**
	 * One helper per application; a new application object (a new process) gets a new helper.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * The 29 columns RecordModel writes. recordId is the server's id (0 until known), so it is no
	 * key; first and last hold 1 or 0.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS `Records`(`recordId` INTEGER DEFAULT 0,"
				+ "`period` TEXT,`quantity` TEXT,`pain` TEXT,`love` TEXT,`diary` TEXT,"
				+ "`weight` TEXT,`water` INTEGER DEFAULT 0,`oil` INTEGER DEFAULT 0,`body` TEXT,"
				+ "`habitValue` INTEGER DEFAULT 0,`inputtime` INTEGER DEFAULT 0,`recordDate` TEXT,"
				+ "`syncFlag` TEXT,`habitBreakfast` TEXT,`habitFruit` TEXT,`habitWater` TEXT,"
				+ "`habitSport` TEXT,`habitExcretion` TEXT,`userId` INTEGER DEFAULT 0,`userName` TEXT,"
				+ "`flow` INTEGER DEFAULT 0,`color` INTEGER DEFAULT 0,`mucus` INTEGER DEFAULT 0,"
				+ "`first` INTEGER DEFAULT 0,`last` INTEGER DEFAULT 0,`moods` INTEGER DEFAULT 0,"
				+ "`events` TEXT,`userStatus` INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
