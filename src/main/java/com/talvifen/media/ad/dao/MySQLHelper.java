/*
 * Defines the schema of the SQLite database AD_DB and opens it through SQLiteOpenHelper. String
 * constants name each table and column, onCreate builds six tables from them, and onUpgrade drops
 * four of those tables before calling onCreate again. The DAO classes construct a new helper for
 * each operation and build their SQL from the same constants, so renaming a constant changes both
 * the stored schema and every query that uses it. LOCK_DB is the monitor that NotificationInfoDao
 * synchronizes on around its database work.
 */
package com.talvifen.media.ad.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLHelper extends SQLiteOpenHelper {
	/**
	 * A string literal, so it is interned and every synchronized block on MySQLHelper.LOCK_DB
	 * shares one monitor; it names no table or column.
	 */
	public static final String LOCK_DB = "lock_db";

	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file. Raising it
	 * makes an existing install run onUpgrade, which deletes the rows of four tables, while a
	 * fresh install runs only onCreate.
	 */
	private static final int DB_VERSION = 17;

	/**
	 * Both constructors pass this file name to SQLiteOpenHelper, so every helper instance opens
	 * the same database.
	 */
	private static final String DB_NAME = "AD_DB";

	public static final String EMBED_SOFT_INFO_TABLE = "embed_soft_info_table";

	/**
	 * Several tables reuse the column name _ID. In each it is declared integer primary key
	 * autoincrement, so SQLite assigns it and an insert need not set it.
	 */
	public static final String EMBED_SOFT_INFO_TABLE_ID = "_ID";
	public static final String EMBED_SOFT_INFO_TABLE_ICON_PATH = "ICON_PATH";
	/**
	 * Declared text not null unique, so a second row with the same ad_id, or a row without one, is
	 * rejected by SQLite; URL and down_type in this table are also not null.
	 */
	public static final String EMBED_SOFT_INFO_TABLE_AD_ID = "ad_id";
	public static final String EMBED_SOFT_INFO_TABLE_URL = "URL";
	public static final String EMBED_SOFT_INFO_TABLE_DOWN_TYPE = "down_type";
	public static final String EMBED_SOFT_INFO_TABLE_IMAGE_PATH = "image_path";
	public static final String EMBED_SOFT_INFO_TABLE_SHOW_TYPE = "show_type";
	public static final String EMBED_SOFT_INFO_TABLE_IS_SHOW = "is_show";
	public static final String EMBED_SOFT_INFO_TABLE_MESSAGE = "message";



	/**
	 * Created with soft_id unique and with down_type and size not null, so an insert must carry
	 * both of those columns and a repeated soft_id is rejected.
	 */
	public static final String ALL_SOFT_INFO_TABLE = "all_soft_info_table";
	public static final String ALL_SOFT_INFO_TABLE_ID = "_ID";
	public static final String ALL_SOFT_INFO_TABLE_SOFT_ID = "soft_id";
	public static final String ALL_SOFT_INFO_TABLE_TITLE = "title";
	// 软件标题
	public static final String ALL_SOFT_INFO_TABLE_MESSAGE = "message";
	// 软件简介
	public static final String ALL_SOFT_INFO_TABLE_VERSION = "version";
	// 软件版本
	public static final String ALL_SOFT_INFO_TABLE_DOWN_TYPE = "down_type";
	public static final String ALL_SOFT_INFO_TABLE_SIZE = "size";
	// 软件大小
	public static final String ALL_SOFT_INFO_TABLE_NAME = "name";
	public static final String ALL_SOFT_INFO_TABLE_ICON_PATH = "ICON_PATH";
	public static final String ALL_SOFT_INFO_TABLE_URL = "URL";
	public static final String ALL_SOFT_INFO_TABLE_PACKAGE = "package";
	public static final String ALL_SOFT_INFO_PIC_PATH = "pic_path";

	public static final String SET_INFO_TABLE = "set_info_table";

	public static final String PACKAGE_INFO_TABLE = "package_info_table";

	/**
	 * Backs NotificationInfoDao. Its adv_id column is unique, which matches the duplicate check
	 * NotificationInfoDao runs before each insert.
	 */
	public static final String NOTIFICATION_INFO_TABLE = "notification_info_table";

	public static final String NOTIFICATION_INFO_TABLE_ID = "_ID";
	public static final String NOTIFICATION_INFO_TABLE_PIC_PATH = "pic_path";
	public static final String NOTIFICATION_INFO_TABLE_TITLE = "title";
	public static final String NOTIFICATION_INFO_TABLE_MESS = "mess";
	public static final String NOTIFICATION_INFO_TABLE_ADV_ID = "adv_id";
	public static final String NOTIFICATION_INFO_TABLE_AD_ID = "ad_id";
	public static final String NOTIFICATION_INFO_TABLE_URL = "notification_url";
	/**
	 * Declared integer. NotificationInfoDao writes a boolean into it and reads it back as true
	 * only when the stored value is 1.
	 */
	public static final String NOTIFICATION_INFO_TABLE_GONE = "is_gone";
	/**
	 * Declared text, yet NotificationInfoDao writes numbers here and reads them with getInt; under
	 * SQLite's text affinity a number written here is kept in its text form.
	 */
	public static final String NOTIFICATION_INFO_ADVPUSHCOUNT = "advpushcount";
	public static final String NOTIFICATION_INFO_ADVREMOVETIME = "advremovetime";

	/**
	 * Maps a remote image url, which is unique, to a local file path. PicDownDao reads and writes
	 * it, and onUpgrade leaves it in place.
	 */
	public static final String URL_ICON_TABLE = "url_icon_table";
	public static final String URL_ICON_TABLE_ID = "_ID";
	public static final String URL_ICON_TABLE_URL = "url";
	public static final String URL_ICON_TABLE_LOCAL_PATH = "path";

	/**
	 * Has no unique column, so repeated inserts of the same package or soft_id all remain as
	 * separate rows; onUpgrade does not drop this table.
	 */
	public static final String SOFT_DOWNLOAD__TABLE = "soft_down_table";
	public static final String SOFT_DOWNLOAD_TABLE_ID = "_ID";
	public static final String SOFT_DOWNLOAD__TABLE_ADV_ID = "adv_id";
	public static final String SOFT_DOWNLOAD__TABLE_SOFT_PACKAGE_NAME = "package_name";
	public static final String SOFT_DOWNLOAD__TABLE_SOFT_ID = "soft_id";

	/**
	 * Both package_name and soft_id are unique here, so a row that clashes with an existing row on
	 * either column is rejected.
	 */
	public static final String SOFT_DOWNLOAD_ERR_TABLE = "soft_down_err_table";
	public static final String SOFT_DOWNLOAD_ERR_TABLE_ID = "_ID";
	public static final String SOFT_DOWNLOAD_ERR_TABLE_ADV_ID = "adv_id";
	public static final String SOFT_DOWNLOAD_ERR_TABLE_SOFT_PACKAGE_NAME = "package_name";
	public static final String SOFT_DOWNLOAD_ERR_TABLE_SHOW_NAME = "show_name";
	public static final String SOFT_DOWNLOAD_ERR_TABLE_SOFT_LOCAL_PATH = "local_path";
	public static final String SOFT_DOWNLOAD_ERR_TABLE_SOFT_URL = "url";
	public static final String SOFT_DOWNLOAD_ERR_TABLE_SOFT_ID = "soft_id";

	private final String LOG_TAG = MySQLHelper.class.getName();

	/**
	 * Passes DB_NAME and DB_VERSION to the superclass in place of the name and version arguments,
	 * so every instance opens the same file at the same version; only factory comes from the
	 * caller.
	 */
	public MySQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DB_NAME, factory, DB_VERSION);
		// 上下文，数据库名，游标，版本号
	}

	/**
	 * Opens AD_DB with the default cursor factory; NotificationInfoDao and PicDownDao both
	 * construct the helper this way.
	 */
	public MySQLHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

	}

	/**
	 * SQLiteOpenHelper calls this when the file has no schema yet, and onUpgrade calls it again
	 * after its drops. On that second call IF NOT EXISTS skips url_icon_table and soft_down_table,
	 * which still exist, and recreates only the dropped tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 内嵌软件table
		StringBuffer sqlString = new StringBuffer();
		// Each statement is built by appending constants and SQL fragments. The spaces and commas
		// inside the fragments are what separate the columns, so an edited fragment that loses its
		// comma produces SQL that execSQL rejects with an exception.
		sqlString.append("CREATE TABLE IF NOT EXISTS ")
				.append(EMBED_SOFT_INFO_TABLE)
				.append("(")
				.append(EMBED_SOFT_INFO_TABLE_ID)
				.append("  integer primary key autoincrement,")
				.append(EMBED_SOFT_INFO_TABLE_ICON_PATH).append(" text , ")
				.append(EMBED_SOFT_INFO_TABLE_AD_ID)
				.append(" text not null unique, ")
				.append(EMBED_SOFT_INFO_TABLE_URL).append(" text not null ,")
				.append(EMBED_SOFT_INFO_TABLE_DOWN_TYPE)
				.append(" integer not null ,")
				.append(EMBED_SOFT_INFO_TABLE_IMAGE_PATH).append(" text ,")
				.append(EMBED_SOFT_INFO_TABLE_SHOW_TYPE)
				.append(" integer ,").append(EMBED_SOFT_INFO_TABLE_IS_SHOW)
				.append(" text ,").append(EMBED_SOFT_INFO_TABLE_MESSAGE)
				.append(" text ").append(")");
		// execSQL runs a single statement per call, which is why each table is created by its own
		// call rather than by one combined script.
		db.execSQL(sqlString.toString());

		StringBuffer sqlStringAll = new StringBuffer();
		sqlStringAll.append("CREATE TABLE IF NOT EXISTS ")
				.append(ALL_SOFT_INFO_TABLE)
				.append("(")
				.append(ALL_SOFT_INFO_TABLE_ID)
				.append("  integer primary key autoincrement,")
				.append(ALL_SOFT_INFO_TABLE_SOFT_ID).append(" text unique, ")
				.append(ALL_SOFT_INFO_TABLE_TITLE).append(" text ,")
				.append(ALL_SOFT_INFO_TABLE_MESSAGE).append("  text ,")
				.append(ALL_SOFT_INFO_TABLE_VERSION).append(" text ,")
				.append(ALL_SOFT_INFO_TABLE_DOWN_TYPE)
				.append(" text not null,").append(ALL_SOFT_INFO_TABLE_SIZE)
				.append(" integer not null, ").append(ALL_SOFT_INFO_TABLE_NAME)
				.append(" text ,").append(ALL_SOFT_INFO_PIC_PATH)
				.append(" text ,").append(ALL_SOFT_INFO_TABLE_ICON_PATH)
				.append(" text ,").append(ALL_SOFT_INFO_TABLE_URL)
				.append(" text ,").append(ALL_SOFT_INFO_TABLE_PACKAGE)
				.append(" text )");
		db.execSQL(sqlStringAll.toString());

		StringBuffer sqlStringNotification = new StringBuffer();
		// The column order here differs from the select list in NotificationInfoDao. The reads
		// there index by their own select list, so the order in this statement does not affect
		// them.
		sqlStringNotification.append("CREATE TABLE IF NOT EXISTS ")
				.append(NOTIFICATION_INFO_TABLE)
				.append("(")
				.append(NOTIFICATION_INFO_TABLE_ID)
				.append("  integer primary key autoincrement,")
				.append(NOTIFICATION_INFO_TABLE_PIC_PATH).append(" text ,")
				.append(NOTIFICATION_INFO_TABLE_TITLE).append(" text ,")
				.append(NOTIFICATION_INFO_TABLE_MESS).append(" text ,")
				.append(NOTIFICATION_INFO_TABLE_GONE).append(" integer ,")
				.append(NOTIFICATION_INFO_TABLE_URL).append(" text ,")
				.append(NOTIFICATION_INFO_ADVPUSHCOUNT).append("  text ,")
				.append(NOTIFICATION_INFO_ADVREMOVETIME).append(" text ,")
				.append(NOTIFICATION_INFO_TABLE_ADV_ID).append(" text unique,")
				.append(NOTIFICATION_INFO_TABLE_AD_ID).append(" text)");
		db.execSQL(sqlStringNotification.toString());

		StringBuffer sqlStringPic = new StringBuffer();
		sqlStringPic.append("CREATE TABLE IF NOT EXISTS ")
				.append(URL_ICON_TABLE)
				.append("(")
				.append(URL_ICON_TABLE_ID)
				.append("  integer primary key autoincrement,")
				.append(URL_ICON_TABLE_LOCAL_PATH).append(" text ,")
				.append(URL_ICON_TABLE_URL).append(" text unique )");
		db.execSQL(sqlStringPic.toString());

		StringBuffer sqlStringSoft = new StringBuffer();
		sqlStringSoft.append("CREATE TABLE IF NOT EXISTS ")
				.append(SOFT_DOWNLOAD__TABLE)
				.append("(")
				.append(SOFT_DOWNLOAD_TABLE_ID)
				.append("  integer primary key autoincrement,")
				.append(SOFT_DOWNLOAD__TABLE_ADV_ID).append(" text ,")
				.append(SOFT_DOWNLOAD__TABLE_SOFT_PACKAGE_NAME)
				.append(" text ,").append(SOFT_DOWNLOAD__TABLE_SOFT_ID)
				.append(" text )");
		db.execSQL(sqlStringSoft.toString());

		StringBuffer sqlStringErrSoft = new StringBuffer();
		sqlStringErrSoft
				.append("CREATE TABLE IF NOT EXISTS ")
				.append(SOFT_DOWNLOAD_ERR_TABLE)
				.append("(")
				.append(SOFT_DOWNLOAD_ERR_TABLE_ID)
				.append("  integer primary key autoincrement,")
				.append(SOFT_DOWNLOAD_ERR_TABLE_ADV_ID).append(" text ,")
				.append(SOFT_DOWNLOAD_ERR_TABLE_SOFT_PACKAGE_NAME)
				.append(" text unique,")
				.append(SOFT_DOWNLOAD_ERR_TABLE_SHOW_NAME).append(" text ,")
				.append(SOFT_DOWNLOAD_ERR_TABLE_SOFT_LOCAL_PATH)
				.append(" text ,").append(SOFT_DOWNLOAD_ERR_TABLE_SOFT_URL)
				.append(" text ,").append(SOFT_DOWNLOAD_ERR_TABLE_SOFT_ID)
				.append(" text unique)");
		db.execSQL(sqlStringErrSoft.toString());

	}

	/**
	 * Replaces the four dropped tables with empty ones, so their rows are lost on any version
	 * increase, while url_icon_table and soft_down_table keep both their data and their old
	 * definitions.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls onUpgrade only when the stored version is lower than DB_VERSION,
		// so this test matters only for a direct call.
		if (oldVersion < newVersion) {
			// 旧版本小于新版本，进行改变
			// 删除旧表，创建新表
			StringBuffer sqlString = new StringBuffer();
			sqlString.append("drop table ").append(EMBED_SOFT_INFO_TABLE);
			db.execSQL(sqlString.toString());

			StringBuffer sqlStringAll = new StringBuffer();
			sqlStringAll.append("drop table ").append(ALL_SOFT_INFO_TABLE);
			db.execSQL(sqlStringAll.toString());

			StringBuffer sqlStringNotification = new StringBuffer();
			sqlStringNotification.append("drop table ").append(NOTIFICATION_INFO_TABLE);
			db.execSQL(sqlStringNotification.toString());

			StringBuffer sqlStringErrSoft = new StringBuffer();
			sqlStringErrSoft.append("drop table ").append(
					SOFT_DOWNLOAD_ERR_TABLE);
			db.execSQL(sqlStringErrSoft.toString());
			// Must come after the drops, because onCreate's IF NOT EXISTS would otherwise find the
			// old tables and keep their old columns.
			onCreate(db);
		}

	}
}
