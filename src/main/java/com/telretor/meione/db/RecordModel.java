/*
 * Keeps one row per day in the local SQLite `Records` table through the shared DBHelper, and
 * copies changes to the server through the application object. update is the main entry point: it
 * looks the row up by recordDate, inserts it when none exists, and otherwise rewrites it only when
 * forced or when a compared field differs. After a local insert or a successful rewrite it pushes
 * the record upstream, but only while the network is connected. SQL errors are logged and not
 * rethrown, so callers see null, false, 0 or a silent no-op instead of an exception.
 */
package com.telretor.meione.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.telretor.meione.AppException;
import com.telretor.meione.BaseApplication;
import com.telretor.meione.entity.Record;

public class RecordModel {

	private final static String TAG = "RecordModel";

	/**
	 * Application object used only by insertServer and updateServer, for the connectivity check
	 * and the server calls.
	 */
	private BaseApplication context = null;
	/**
	 * Shared helper from DBHelper.getInstance; every read and write in this class opens its
	 * database through it.
	 */
	private DBHelper helper;

	public RecordModel(BaseApplication context) {
		this.context = context;
		helper = DBHelper.getInstance(context);
	}

	/**
	 * Records without a recordDate are dropped silently, because update and force2update find rows
	 * by date and could never reach such a row again.
	 */
	public void add(Record record) {
		if (record == null || record.getRecordDate() == null)
			return;
		try {
			add(record.getRecordId(), record.getPeriod(),
					record.getQuantity(), record.getPain(), record.getLove(),
					record.getDiary(), record.getWeight(), record.getWater(),
					record.getOil(), record.getBody(), record.getHabitValue(),
					record.getInputtime(), record.getRecordDate(),
					record.getSyncFlag(), record.getHabitBreakfast(),
					record.getHabitFruit(), record.getHabitWater(),
					record.getHabitSport(), record.getHabitExcretion(),
					record.getUserId(), record.getUserName(),
					record.getFlow(), record.getColor(),
					record.getMucus() , record.isFirst() , record.isLast() , 
					record.getMoods(),record.getEvents(),record.getUserStatus());
		} catch (SQLException e) {
			Log.e("", e.toString());

		}

	}


	/**
	 * Parameters are positional and must stay in the same order as the column list and the bind
	 * array below; swapping two of the same type would store values in the wrong columns with no
	 * error.
	 */
	protected void add(int recordId, String period, String quantity,
			String pain, String love, String diary, String weight, int water,
			int oil, String body, int habitValue, long inputtime,
			String recordDate, String syncFlag, String habitBreakfast,
			String habitFruit, String habitWater, String habitSport,
			String habitExcretion, int userId, String userName, int flow, int color, int mucus, boolean first , boolean last ,
			int moods , String events , int userStatus ) {
		// Epoch seconds, so an inputtime of 0 becomes the current time; any nonzero inputtime is
		// stored unchanged.
		int timeNow = (int) (System.currentTimeMillis() / 1000);
		long time = (0 == inputtime ? timeNow : inputtime);
		try {
			SQLiteDatabase dbMaster = helper.getWritableDatabase();
			// The Boolean arguments first and last are bound as 1 or 0, which is what
			// setRecordInfo later tests with == 1.
			dbMaster.execSQL(
					"INSERT INTO `Records`(`recordId`,`period`,`quantity`,`pain`,`love`,`diary`,`weight`,`water`,`oil`,`body`,`habitValue`,`inputtime`,`recordDate`,`syncFlag`,`habitBreakfast`,`habitFruit`,`habitWater`,`habitSport`,`habitExcretion`,`userId`,`userName`,`flow`,`color`,`mucus`,`first`,`last`,`moods`,`events`,`userStatus`) VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
					new Object[] { recordId, period, quantity, pain, love,
							diary, weight, water, oil, body, habitValue, time,
							recordDate, syncFlag, habitBreakfast, habitFruit,
							habitWater, habitSport, habitExcretion, userId,
							userName,flow,color, mucus, first, last,moods,events,userStatus });
		} catch (SQLException e) {
			Log.e(TAG, e.toString());
		}

	}

	public void delete(Record record) {
		// Deletion matches on recordId rather than on date, so a record whose id is 0 cannot be
		// deleted through this method.
		if (null == record || 0 == record.getRecordId())
			return;
		try {
			SQLiteDatabase dbMaster = helper.getWritableDatabase();
			dbMaster.delete("Records", "recordId == ?",
					new String[] { String.valueOf(record.getRecordId()) });
		} catch (SQLException e) {
			Log.e(TAG, e.toString());
		}

	}
	
	/**
	 * 根据record_id查找唯一对应的项
	 * @param recordId
	 * @return
	 */
	public Record query(String recordId) {
		// Returns null when recordId is null, when no row matches or when the query throws; if
		// several rows share the id, only the first is mapped.
		Record record = null;
		if (recordId == null)
			return record;
		Cursor cursor = null;
		try {
			SQLiteDatabase dbSlaver = helper.getReadableDatabase();
			cursor = dbSlaver.rawQuery("SELECT * FROM Records where recordId = ?",
					new String[] { recordId });
			if (cursor.moveToNext()) {
				record = setRecordInfo(cursor);
			}
		} catch (SQLException e) {
			Log.e(TAG, e.toString());
		} finally {
			// Closing in finally releases the cursor even when rawQuery or mapping throws.
			if (null != cursor) {
				cursor.close();
			}
		}
		return record;
	}

	public Record queryByDate(String recordDate) {
		Record record = null;
		// update uses this lookup as its existence check, so in practice the date string serves as
		// the row key; null or empty dates never match.
		if (recordDate == null || recordDate.equals(""))
			return record;
		Cursor cursor = null;
		try {
			SQLiteDatabase dbSlaver = helper.getReadableDatabase();
			cursor = dbSlaver.rawQuery(
					"SELECT * FROM Records where recordDate = ?",
					new String[] { recordDate });
			if (cursor.moveToNext()) {
				record = setRecordInfo(cursor);
			}
		} catch (SQLException e) {
			Log.e(TAG, e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return record;

	}
	

	private Record setRecordInfo(Cursor c) {
		// Columns are looked up by name, so the table's column order does not matter here; first
		// and last are true only when the stored integer is exactly 1.
		Record oRecord = new Record();
		oRecord.setRecordId(c.getInt(c.getColumnIndex("recordId")));
		oRecord.setPeriod(c.getString(c.getColumnIndex("period")));
		oRecord.setQuantity(c.getString(c.getColumnIndex("quantity")));
		oRecord.setPain(c.getString(c.getColumnIndex("pain")));
		oRecord.setLove(c.getString(c.getColumnIndex("love")));
		oRecord.setDiary(c.getString(c.getColumnIndex("diary")));
		oRecord.setWeight(c.getString(c.getColumnIndex("weight")));
		oRecord.setWater(c.getInt(c.getColumnIndex("water")));
		oRecord.setOil(c.getInt(c.getColumnIndex("oil")));
		oRecord.setBody(c.getString(c.getColumnIndex("body")));
		oRecord.setHabitValue(c.getInt(c.getColumnIndex("habitValue")));
		oRecord.setInputtime(c.getInt(c.getColumnIndex("inputtime")));
		oRecord.setRecordDate(c.getString(c.getColumnIndex("recordDate")));
		oRecord.setSyncFlag(c.getString(c.getColumnIndex("syncFlag")));
		oRecord.setHabitBreakfast(c.getString(c
				.getColumnIndex("habitBreakfast")));
		oRecord.setHabitFruit(c.getString(c.getColumnIndex("habitFruit")));
		oRecord.setHabitWater(c.getString(c.getColumnIndex("habitWater")));
		oRecord.setHabitSport(c.getString(c.getColumnIndex("habitSport")));
		oRecord.setHabitExcretion(c.getString(c
				.getColumnIndex("habitExcretion")));
		oRecord.setUserId(c.getInt(c.getColumnIndex("userId")));
		oRecord.setUserName(c.getString(c.getColumnIndex("userName")));
		oRecord.setFlow(c.getInt(c.getColumnIndex("flow")));
		oRecord.setColor(c.getInt(c.getColumnIndex("color")));
		oRecord.setMucus(c.getInt(c.getColumnIndex("mucus")));
		oRecord.setFirst(c.getInt(c.getColumnIndex("first")) == 1);
		oRecord.setLast(c.getInt(c.getColumnIndex("last")) == 1);
		oRecord.setUserStatus(c.getInt(c.getColumnIndex("userStatus")));
		oRecord.setMoods(c.getInt(c.getColumnIndex("moods")));
		oRecord.setEvents(c.getString(c.getColumnIndex("events")));
		return oRecord;

	}

	public Boolean update(Record record) {
		// The non-forced form skips the database write and the server call when no compared field
		// has changed.
		return update(record, false);
	}

	public void insertServer(Record rd){
		// Sends only while connected; an AppException is printed and not rethrown, and nothing
		// here queues the record to be sent later.
		try {
			if(context.isNetworkConnected()){
				context.insertRecord(rd);
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
	public void updateServer(Record rd){
		try {
			if(context.isNetworkConnected()){
				context.upRecord(rd);
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	public Boolean update(Record record, Boolean forced) {

		// Returns true after an insert, when nothing changed, or when the rewrite touched at least
		// one row; returns false for a null record or date, or when zero rows were updated.
		if (record == null || record.getRecordDate() == null)
			return false;

		Record oldRecord = queryByDate(record.getRecordDate());
		if (oldRecord == null) {
			// The insert path returns true whether or not the local add succeeded, because add
			// reports nothing back.
			add(record);
			insertServer(record);
			return true;
		} else if (forced) {
			int msgId = force2update(record);
			if(msgId > 0){
				updateServer(record);
				return true;
			}
			return false;
		} else {
			boolean equal = true;
			// Most String fields call equals on the stored values; body and events use
			// TextUtils.equals, which treats two nulls as equal. recordId, syncFlag, inputtime,
			// userId, userName and userStatus are not compared, so a change in only those returns
			// true without any write.
			if (oldRecord.getPeriod().equals(record.getPeriod())
					&& oldRecord.getQuantity().equals(record.getQuantity())
					&& oldRecord.getPain().equals(record.getPain())
					&& oldRecord.getLove().equals(record.getLove())
					&& oldRecord.getDiary().equals(record.getDiary())
					&& oldRecord.getWeight().equals(record.getWeight())
					&& oldRecord.getWater() == record.getWater()
					&& oldRecord.getOil() == record.getOil()
					&& TextUtils.equals(oldRecord.getBody(), record.getBody())
					&& oldRecord.getHabitValue() == record.getHabitValue()
					&& oldRecord.getHabitBreakfast().equals(
							record.getHabitBreakfast())
					&& oldRecord.getHabitFruit().equals(
							record.getHabitFruit())
							&& oldRecord.getHabitWater().equals(
									record.getHabitWater())
									&& oldRecord.getHabitSport().equals(
											record.getHabitSport())
											&& oldRecord.getHabitExcretion().equals(
													record.getHabitExcretion())
													&& oldRecord.getFlow() == record.getFlow()
													&& oldRecord.getColor() == record.getColor()
													&& oldRecord.getMucus() == record.getMucus()
													&& oldRecord.isFirst() == record.isFirst()
													&& oldRecord.getMoods() == record.getMoods()
													&& TextUtils.equals(oldRecord.getEvents(), record.getEvents())
													&& oldRecord.isLast() == record.isLast()
							)
							{
				equal = true;
			} else {
				equal = false;
			}
			if (equal) {
				return true;
			} else {
				// Same write-then-sync path as the forced branch: the server is updated only when
				// the local update touched a row.
				int msgId = force2update(record);
				if(msgId > 0){
					updateServer(record);
					return true;
				}
				return false;
			}
		}

	}

	/**
	 * Rewrites every row whose recordDate matches and returns the number of rows changed, or 0 on
	 * a null record or date or on an SQL error. recordId, inputtime, syncFlag, userId, userName
	 * and userStatus are not in the ContentValues, so those keep their stored values.
	 */
	private Integer force2update(Record record) {
		
		if (record == null || record.getRecordDate() == null)
			return 0;

		ContentValues cv = new ContentValues();
		cv.put("period", record.getPeriod());
		cv.put("quantity", record.getQuantity());
		cv.put("pain", record.getPain());
		cv.put("love", record.getLove());
		cv.put("diary", record.getDiary());
		cv.put("weight", record.getWeight());
		cv.put("water", record.getWater());
		cv.put("oil", record.getOil());
		cv.put("body", record.getBody());
		cv.put("habitValue", record.getHabitValue());
		cv.put("habitBreakfast", record.getHabitBreakfast());
		cv.put("habitFruit", record.getHabitFruit());
		cv.put("habitWater", record.getHabitWater());
		cv.put("habitSport", record.getHabitSport());
		cv.put("habitExcretion", record.getHabitExcretion());
		cv.put("flow", record.getFlow());
		cv.put("color", record.getColor());
		cv.put("mucus", record.getMucus());
		// Boolean values are stored as 1 or 0, keeping the == 1 test in setRecordInfo valid.
		cv.put("first", record.isFirst());
		cv.put("last", record.isLast());
		cv.put("moods", record.getMoods());
		cv.put("events", record.getEvents());

		try {
			SQLiteDatabase dbMaster = helper.getWritableDatabase();
			return dbMaster.update("Records", cv, "recordDate = ? ",
				new String[] { String.valueOf(record.getRecordDate()) });
		} catch (SQLException e) {
			Log.e(TAG, e.toString());
			return 0;
		}
		
	}

}
