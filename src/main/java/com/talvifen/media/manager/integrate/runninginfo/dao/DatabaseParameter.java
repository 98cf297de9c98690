/*
 * Names the SQLite database and defines its table names and create statements. DatabaseAdapater
 * inserts with positional values and reads rows by column index, so the column order in each
 * create statement must stay as it is.
 */
package com.talvifen.media.manager.integrate.runninginfo.dao;

public class DatabaseParameter {

	public static final String DATABASENAME = "web.db";
	/**
	 * VERSION is passed to SQLiteOpenHelper, which calls onUpgrade when this number is higher than
	 * the version stored in the database.
	 */
	public static final int VERSION = 1;

	public static final String TABLE_REPORTS = "reports";
	public static final String TABLE_CONFIGS = "configs";
	public static final String TABLE_EXCEPTIONS = "exceptions";
	public static final String TABLE_INSTALLEDS = "installeds";
	public static final String TABLE_REQUEST_CYCLES = "request_cycles";

	public static final String CREATE_TABLE_REQUEST_CYCLES = "create table "
			+ TABLE_REQUEST_CYCLES
			+ " (id int not null, url text not null, date text not null);";
	/**
	 * Columns hold the id (System.currentTimeMillis in RunningInfo), the upload url, the local XML
	 * path, and a Config_Report TYPE_ value.
	 */
	public static final String CREATE_TABLE_REPORTS = "create table "
			+ TABLE_REPORTS
			+ " (id int not null, url text not null, path text, type int not null);";
	public static final String CREATE_TABLE_CONFIGS = "create table "
			+ TABLE_CONFIGS + " (guid text, cpid text);";
	public static final String CREATE_TABLE_EXCEPTIONS = "create table "
			+ TABLE_EXCEPTIONS
			+ " (id int not null, className text not null, type text not null, message text, stack text not null, date text);";
	public static final String CREATE_TABLE_INSTALLEDS = "create table "
			+ TABLE_INSTALLEDS
			+ " (pkgName text not null, apkName text not null, createTime text, versionName varcher(100) not null, versionCode int not null);";
}
