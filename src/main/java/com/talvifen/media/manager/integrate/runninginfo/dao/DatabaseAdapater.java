/*
 * Gives SQLite access to the reports and exceptions tables through a private SQLiteOpenHelper.
 * Each write goes through doSql, which opens a writable database, runs the statement in a
 * transaction, then closes both database and helper. As a result, no connection stays open between
 * calls. Reads open a readable database and map each row by column position into an entity. They
 * return null rather than an empty list when there are no rows.
 */
package com.talvifen.media.manager.integrate.runninginfo.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvifen.media.manager.integrate.runninginfo.entity.ExceptionEntity;
import com.talvifen.media.manager.integrate.runninginfo.entity.Report;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAdapater extends DatabaseParameter {

	/**
	 * helper and db are shared by every method of one instance; db holds whichever connection was
	 * opened most recently.
	 */
	private DatabaseHelper helper = null;
	private SQLiteDatabase db = null;
	private Context context = null;

	public DatabaseAdapater(Context context) {
		this.context = context;
		helper = new DatabaseHelper(this.context);
	}

	public void createDB() {
		// The first open makes SQLiteOpenHelper call onCreate, which creates the tables; the
		// handle is closed straight away.
		helper.getReadableDatabase(); // create DB
		helper.close();
	}

	/**
	 * inserează un exception
	 * 
	 * @param exception
	 */
	public void insert(ExceptionEntity exception) {
		String sql = "insert into " + DatabaseParameter.TABLE_EXCEPTIONS
				+ " values(?, ?, ?, ?, ?, ?);";
		// Values bind by position, so this argument order must match the columns in
		// CREATE_TABLE_EXCEPTIONS: id, className, type, message, stack, date.
		doSql(sql, new Object[] { exception.getEid(), exception.getClassName(),
				exception.getType(), exception.getMessage(), exception.getStack(), exception.getDate() });
	}

	/**
	 * sterge un report dupa id
	 * 
	 * @param id
	 */
	public void delete(long id) {
		String sql = "delete from " + DatabaseParameter.TABLE_REPORTS
				+ " where id = " + id;
		doSql(sql);
	}

	/**
	 * sterge toate exceptions
	 * 
	 * @param date
	 */
	public void deleteException(String date) {
		String sql = "delete from " + DatabaseParameter.TABLE_EXCEPTIONS;
		doSql(sql);
	}

	public List<ExceptionEntity> getExceptionsByDate(String date) {
		List<ExceptionEntity> result = null;
		String sql = "select * from " + DatabaseParameter.TABLE_EXCEPTIONS;
		db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		if (c == null) {
			db.close();
		} else if (c.getCount() == 0) {
			c.close();
			db.close();
		} else {
			c.moveToFirst();
			List<ExceptionEntity> list = new ArrayList<ExceptionEntity>();
			do {
				ExceptionEntity exception = new ExceptionEntity();
				// Columns are read by index in table order, so reordering the table definition
				// would break this mapping.
				int index = 0;
				exception.setEid(c.getLong(index++));
				exception.setClassName(c.getString(index++));
				exception.setType(c.getString(index++));
				exception.setMessage(c.getString(index++));
				exception.setStack(c.getString(index++));
				exception.setDate(c.getString(index++));

				list.add(exception);
			} while (c.moveToNext());
			c.close();
			close();
			result = list;
		}
		return result;
	}

	/**
	 * Errors from opening or executing are caught here, so callers such as insert get no sign that
	 * a write failed.
	 */
	public void doSql(String sql) {
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL(sql);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception ex) {
			// failures are ignored
		} finally {
			close();
		}

	}

	private void doSql(String sql, Object[] bindArgs) {
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL(sql, bindArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception ex) {
			// failures are ignored
		} finally {
			close();
		}
	}

	/**
	 * inchide conexiunea
	 */
	public void close() {
		// Closing the helper as well means the next call reopens the database file through
		// getWritableDatabase or getReadableDatabase.
		if (db != null) {
			db.close();
		}
		if (helper != null) {
			helper.close();
		}
	}

	/**
	 * inserează un report
	 * 
	 * @param report
	 */
	public void insert(Report report) {
		String sql = "insert into " + DatabaseParameter.TABLE_REPORTS
				+ " values(?, ?, ?, ?);";
		doSql(sql, new Object[] { report.getId(), report.getUrl(), report.getPath(),
				report.getType() });
	}

	/**
	 * SELECT din tabela reports
	 * 
	 * @return lista cu reports
	 */
	public List<Report> getReportList() {
		List<Report> result = null;
		String sql = "select * from " + DatabaseParameter.TABLE_REPORTS;
		db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		if (c == null) {
			db.close();
		} else if (c.getCount() == 0) {
			c.close();
			db.close();
		} else {
			c.moveToFirst();
			List<Report> list = new ArrayList<Report>();
			do {
				Report report = new Report();
				int index = 0;
				report.setId(c.getLong(index++));
				report.setUrl(c.getString(index++));
				report.setPath(c.getString(index++));
				report.setType(c.getInt(index++));

				list.add(report);
			} while (c.moveToNext());
			c.close();
			close();
			result = list;
		}
		return result;
	}

	/**
	 * clasa pentru crearea si inceperea bazei de date
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DatabaseParameter.DATABASENAME, null,
					DatabaseParameter.VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only the reports and exceptions tables are created here, although DatabaseParameter
			// defines five create statements.
			db.execSQL(DatabaseParameter.CREATE_TABLE_REPORTS);
			db.execSQL(DatabaseParameter.CREATE_TABLE_EXCEPTIONS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	} // inchidere clasa interna DatabaseHelper

}
