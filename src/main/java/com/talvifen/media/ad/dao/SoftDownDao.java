/*
 * Records finished app downloads in soft_down_table as rows of adv_id, soft_id and package_name,
 * and looks them up by package name. Each method opens a new writable database through MySQLHelper
 * and closes it in finally. Exceptions are swallowed, so a failure shows up only as a missing row
 * or a null result.
 */
package com.talvifen.media.ad.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvifen.media.ad.bean.SoftDownInfo;

/**
 * 下载过的软件
 */
public class SoftDownDao {
	public static boolean deleteAll(Context context) {
		if(context == null) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = new MySQLHelper(context).getWritableDatabase();
			StringBuffer sql = new StringBuffer();
			sql.append("delete from ").append("soft_down_table");
			db.execSQL(sql.toString());
		} catch (Exception e) {
			
		} finally {
			close(context, db);
		}
		// Returns true whenever context is non-null, even if the delete threw.
		return true;
	}
	
	public static void addSoft(final Context context, final SoftDownInfo entity) {
		if(context == null) {
			return ;
		}
		SQLiteDatabase db = null;
		try {
			db = new MySQLHelper(context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("adv_id", entity.getAdvId());
			values.put("soft_id", entity.getSoftId());			
			values.put("package_name", entity.getPackageName());
			// Nothing checks for an existing row, so recording the same package twice gives two
			// rows; getSoftByPackage then returns only the first.
			db.insert("soft_down_table", null, values);
		} catch (Exception e) {
			
		} finally {
			close(context, db);
		}
	}

	public static SoftDownInfo getSoftByPackage(final Context context, String packageName) {
		if(context == null) {
			return null;
		}
		SQLiteDatabase db = null;
		SoftDownInfo entity = null;
		try {
			db = new MySQLHelper(context).getWritableDatabase();
			StringBuffer sql = new StringBuffer();
			sql.append(" select ")
				.append("adv_id").append(" , ").append("soft_id")
			   .append(" from ").append("soft_down_table").append(" where ").append("package_name").append(" = ?");
			// packageName is passed as a bound argument for the ? placeholder, not joined into the
			// SQL text.
			Cursor cursor = db.rawQuery(sql.toString(), new String[] { packageName });
			// Only the first matching row is read; with no match, entity stays null and null is
			// returned.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				entity = new SoftDownInfo();
				entity.setPackageName(packageName);
				entity.setAdvId(cursor.getString(0));
				entity.setSoftId(cursor.getString(1));
				return entity;
			} 
		} catch (Exception e) {
			return null;
		} finally {
			close(context, db);
		}
		return entity;
	}

	/**
	 * Runs from each finally block, so it must allow db to be null when opening the database
	 * failed.
	 */
	private static void close(final Context context, SQLiteDatabase db) {
		if(db != null) {
			db.close();
		}
	}
}
