/*
 * Keeps downloads that failed in soft_down_err_table, storing each FileDownload's ids, package
 * name, url, local path and show name so the download can be rebuilt later. addErrSoft writes one
 * row and getAllSoft turns every row back into a new FileDownload. deleteByPackage removes a
 * package's rows once it has downloaded, as DownloadAsyncTask does on success, and deleteAll
 * clears the table. Like SoftDownDao, each call opens its own database, closes it in finally and
 * swallows exceptions.
 */
package com.talvifen.media.ad.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvifen.media.ad.net.FileDownload;
import com.talvifen.media.util.Mylog;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载失败的软件
 */
public class SoftDownErrDao {
	
	public static boolean deleteAll(Context context) {
		if(context == null) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = new MySQLHelper(context).getWritableDatabase();
			StringBuffer sql = new StringBuffer();
			sql.append("delete from ").append("soft_down_err_table");
			db.execSQL(sql.toString());
		} catch (Exception e) {
			
		} finally {
			close(context, db);
		}
		return true;
	}
	
	public static boolean deleteByPackage(Context context, String packageName) {
		if(context == null) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = new MySQLHelper(context).getWritableDatabase();
			StringBuffer sql = new StringBuffer();
			sql.append("delete from ")
				.append("soft_down_err_table").append(" where ").append("package_name")
				.append(" = ?");
			// The name is trimmed here but stored untrimmed by addErrSoft, so a stored name with
			// surrounding spaces won't match. A null packageName throws inside the try, and true
			// is still returned.
			db.execSQL(sql.toString(), new Object[] { packageName.trim() });
		} catch (Exception e) {
			
		} finally {
			close(context, db);
		}
		return true;
	}
	
	/**
	 * 添加需要存入数据库的下载错误应用信息实体
	 * @param context
	 * @param entity
	 */
	public static void addErrSoft(final Context context, final FileDownload entity) {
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
			values.put("url", entity.getDownloadurl());
			values.put("local_path", entity.getLocalpath());
			values.put("show_name", entity.getShowName());
			// Nothing checks for duplicates: a package that fails twice has two rows, and
			// deleteByPackage removes both.
			db.insert("soft_down_err_table", null, values);
		} catch (Exception e) {
			
		} finally {
			close(context, db);
		}
	}

	/**
	 * 从数据库中提取下载错误的应用信息 
	 * @param context
	 * @return
	 */
	public static List<FileDownload> getAllSoft(final Context context) {
		if(context == null) {
			return null;
		}
		SQLiteDatabase db = null;
		// The list is created before the try, so a failure part-way returns the rows read so far,
		// or an empty list. The result is null only when context is null.
		List<FileDownload> entityList = new ArrayList<FileDownload>();
		try {
			db = new MySQLHelper(context).getWritableDatabase();
			StringBuffer sql = new StringBuffer();
			sql.append(" select ")
				.append("adv_id").append(" , ").append("show_name").append(" , ")
				.append("soft_id").append(" , ")
				.append("local_path").append(" , ").append("package_name").append(" , ")
				.append("url").append(" from ").append("soft_down_err_table");
			// The column order in the select fixes the indices read below: 0 adv_id, 1 show_name,
			// 2 soft_id, 3 local_path, 4 package_name, 5 url.
			Cursor cursor = db.rawQuery(sql.toString(), null);
			if(cursor.getCount() > 0) {
				// moveToFirst() followed by a do-while reads the first row before advancing; the
				// count check above keeps an empty table out of the loop.
				cursor.moveToFirst();
				do {
					FileDownload info = new FileDownload();
					info.setAdvId(cursor.getString(0));
					info.setShowName(cursor.getString(1));
					info.setSoftId(cursor.getString(2));
					info.setLocalpath(cursor.getString(3));
					info.setPackageName(cursor.getString(4));
					info.setDownloadurl(cursor.getString(5));
					entityList.add(info);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			Mylog.e("", "失败" + e.getMessage());
		} finally {
			close(context, db);
		}
		return entityList;
	}

	private static void close(final Context context, SQLiteDatabase db) {
		if(db != null) {
			db.close();
		}
	}
}
