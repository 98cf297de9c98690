/*
 * Owns the behavior table (_id, op, time, behavior) in the private database web.db, and the
 * constructor creates the table if it is missing. Every database method synchronizes on LOCK_DB
 * and keeps its open handle in mSQLiteDatabase, which is shared with subclasses and with
 * deleteRow. getBehavior prefixes device identifiers, appends every row as text, and deletes each
 * row as it goes, so reading the table also empties it.
 */
package com.talvifen.media.users.analysis.behavior;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvifen.media.users.analysis.mobilephoneInfo.MobilePhoneInfo;

public class BehaviorDB {
	/**
	 * A string literal is interned, so any code that synchronizes on the literal "lock" shares
	 * this same monitor.
	 */
	public static final String LOCK_DB = "lock";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_OPEARTION = "op";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_BEHAVIOR = "behavior";
	public static final String CREATE_TABLE_BEHAVIOR = "CREATE TABLE IF NOT EXISTS behavior (_id INTEGER PRIMARY KEY,op TEXT,time TEXT,behavior TEXT)";
	public static final String myDBname = "web.db";
	public static final String table_behavior = "behavior";
	/**
	 * Holds the handle opened most recently. deleteRow relies on it already being open, so it is
	 * only valid inside a locked block that opened it.
	 */
	protected SQLiteDatabase mSQLiteDatabase = null;

	public BehaviorDB(Context context) {
		synchronized (LOCK_DB) {
			mSQLiteDatabase = context.openOrCreateDatabase(myDBname,
					Context.MODE_PRIVATE, null);
			// IF NOT EXISTS means that building further instances leaves the existing table and
			// its rows in place.
			mSQLiteDatabase.execSQL(CREATE_TABLE_BEHAVIOR);
			mSQLiteDatabase.close();
		}

	}

	/**
	 * 获取behavior表中数据的条数
	 * 
	 * @param context
	 * @return
	 */
	public int getCountOfBehavior(Context context) {
		int count = 0;
		synchronized (LOCK_DB) {
			mSQLiteDatabase = context.openOrCreateDatabase(myDBname,
					Context.MODE_PRIVATE, null);
			String sql = "SELECT * FROM " + table_behavior;
			Cursor result = mSQLiteDatabase.rawQuery(sql, null);
			// The query selects every row, so the cursor count equals the table's row count.
			count = result.getCount();
			result.close();
			mSQLiteDatabase.close();
		}
		return count;
	}

	/**
	 * 删除behavior表中的某行数据
	 * 
	 * @param id
	 */
	public void deleteRow(int id) {
		synchronized (LOCK_DB) {
			// Precondition: the caller has already opened mSQLiteDatabase. This method neither
			// opens nor closes it, and the id is passed as a bound argument.
			String sql = "DELETE FROM " + table_behavior + " WHERE " + COLUMN_ID
					+ "=?";
			mSQLiteDatabase.execSQL(sql, new Object[] { id });
		}
	}

	/**
	 * 获取behavior表中的数据，逗号为分隔符。每条数据以";"分割 imei,imsi,mac;op,behavior,time;
	 * op,behavior,time;........;op,behavior,time
	 * 
	 * @param context
	 * @return
	 */
	public String getBehavior(Context context) {
		// The header is returned even when the table is empty. With two rows the result is
		// "imei,imsi,mac;op1,behavior1,time1;op2,behavior2,time2;", so each record's order is op,
		// behavior, time.
		String behavior = MobilePhoneInfo.getIMEI(context) + ","
				+ MobilePhoneInfo.getIMSI(context) + ","
				+ MobilePhoneInfo.getMacAddress(context) + ";";
		// The count runs in its own locked block before the read below. A row inserted between the
		// two blocks is still picked up by the second query.
		if (getCountOfBehavior(context) == 0) {

			return behavior;
		}

		synchronized (LOCK_DB) {
			mSQLiteDatabase = context.openOrCreateDatabase(myDBname,
					Context.MODE_PRIVATE, null);
			String sql = "SELECT * FROM " + table_behavior;
			Cursor result = mSQLiteDatabase.rawQuery(sql, null);
			result.moveToFirst();
			while (!result.isAfterLast()) {
				behavior += result.getString(result
						.getColumnIndex(COLUMN_OPEARTION)) + ",";
				behavior += result.getString(result
						.getColumnIndex(COLUMN_BEHAVIOR)) + ",";
				behavior += result.getString(result.getColumnIndex(COLUMN_TIME))
						+ ";";
				int id = result.getInt(result.getColumnIndex(COLUMN_ID));
				// Each row is deleted right after it is appended, so after this call the returned
				// string holds the only copy of the data.
				deleteRow(id);
				result.moveToNext();
			}
			result.close();
			mSQLiteDatabase.close();
		}
		return behavior;
	}
}
