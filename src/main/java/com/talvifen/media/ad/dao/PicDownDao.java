/*
 * Keeps pairs of image url and local file path in url_icon_table, so an image already saved can be
 * found by its url. addPic looks the url up through getPicByUrl first and inserts only when
 * nothing is stored, and deleteAll clears the table. Each call opens and closes its own
 * MySQLHelper database and, unlike NotificationInfoDao, takes no LOCK_DB lock.
 */
package com.talvifen.media.ad.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvifen.media.util.Mylog;

public class PicDownDao {
	public static boolean deleteAll(Context context) {
		boolean state = false;
		if (context == null) {
			return false;
		}
		SQLiteDatabase database = null;
		try {
			database = new MySQLHelper(context).getWritableDatabase();
			StringBuffer sql = new StringBuffer();
			sql.append("delete from ").append(MySQLHelper.URL_ICON_TABLE);
			database.execSQL(sql.toString());
		} catch (Exception e) {

		} finally {
			close(context, database);
		}
		// Set after the finally block, so any non-null context yields true even if the delete
		// threw.
		state = true;
		return state;
	}

	public static void addPic(Context context,String path,String url){
		if (context == null) {
			return ;
		}
		// getPicByUrl trims url before matching, but the insert below stores url as given, so a
		// url with surrounding spaces is looked up without them.
		String dbPath=getPicByUrl(context, url);
		if(dbPath!=null)
			return;
		
		SQLiteDatabase db=null;
		try {
			db = new MySQLHelper(context).getWritableDatabase();

			ContentValues contentValues = new ContentValues();
			contentValues.put(MySQLHelper.URL_ICON_TABLE_LOCAL_PATH,path);
			contentValues.put(MySQLHelper.URL_ICON_TABLE_URL, url);
			db.insert(MySQLHelper.URL_ICON_TABLE, null,
						contentValues);

		} catch (Exception e) {

		} finally {

			close(context, db);
		}
	}
	
	public static String getPicByUrl(Context context,String url){
		String ret=null;
		if (context == null) {
			return null;
		}
		SQLiteDatabase database = null;
		try {
			// Opens the writable database even though it only reads. Because url is unique in the
			// table, at most one path is found; null comes back for no match, a null context or an
			// error.
			database = new MySQLHelper(context).getWritableDatabase();
			StringBuffer sql = new StringBuffer();
			sql.append(" select ").append(MySQLHelper.URL_ICON_TABLE_LOCAL_PATH)
					.append(" from ").append(MySQLHelper.URL_ICON_TABLE)
					.append(" where ").append(MySQLHelper.URL_ICON_TABLE_URL)
					.append(" = ?");

			Cursor cursor = database.rawQuery(sql.toString(), new String[] { url.trim() });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ret = cursor.getString(0);
			}
			cursor.close();

		} catch (Exception e) {
			Mylog.e("", "查询表错误");
		} finally {
			close(context, database);
		}
		return ret;
	}
	
	/**
	 * context is not used. The null check covers an open that threw before the handle was
	 * assigned.
	 */
	private static void close(Context context, SQLiteDatabase database) {
		if (database != null) {
			database.close();
		}
	}
}
