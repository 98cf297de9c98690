/*
 * Opens or creates message.db for MessageDao. SQLiteOpenHelper calls onCreate on the first open
 * and onUpgrade when DB_VERSION is raised. onUpgrade drops and recreates the table, so every
 * stored transfer is lost on an upgrade.
 */
package com.example.xender.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the transfer history table read and written by MessageDao.
 */
public class MessageDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "message.db";
	/**
	 * Raising this number makes the next open run onUpgrade.
	 */
	private static final int DB_VERSION = 1;

	public MessageDBHelper(Context context) {
		// A null factory means the default cursor is used.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// status: 1 sent, 0 received. msgStatus: 2 in progress, 1 done, 0 failed. date is the
		// batch time in ms.
		db.execSQL("create table if not exists message ("
				+ "_id integer primary key autoincrement, "
				+ "userName text, "
				+ "userIcon integer, "
				+ "status integer, "
				+ "name text, "
				+ "size integer, "
				+ "iconPath text, "
				+ "filePath text, "
				+ "date integer, "
				+ "msgStatus integer, "
				+ "type text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists message");
		onCreate(db);
	}
}
