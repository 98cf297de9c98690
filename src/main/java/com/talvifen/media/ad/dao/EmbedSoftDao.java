/*
 * Persists EmbedSoftInfo entries in embed_soft_info_table using the same pattern as AllSoftDao.
 * Each static call takes the shared "lock_db" monitor, opens a fresh MySQLHelper database,
 * performs one operation, and closes the database in finally. Beans are written column by column
 * with ContentValues and read back by fixed cursor index. The boolean shown flag is kept as the
 * text "true" or "false".
 */
package com.talvifen.media.ad.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvifen.media.ad.bean.EmbedSoftInfo;
import com.talvifen.media.util.Mylog;

import java.util.LinkedList;
import java.util.List;

/**
 * 内嵌广告数据访问对象
 */
public class EmbedSoftDao {

	/** 删除所有数据 */
	public static boolean deleteAll(Context context) {
		// A null context gives false; otherwise the method returns true whether or not the delete
		// succeeded.
		if (context == null) {
			return false;
		}
		synchronized ("lock_db") {
			SQLiteDatabase db = null;
			try {
				MySQLHelper helper = new MySQLHelper(context);
				db = helper.getWritableDatabase();
				StringBuffer sql = new StringBuffer();
				sql.append("delete from ").append("embed_soft_info_table");
				db.execSQL(sql.toString());
			} catch (Exception e) {
			} finally {
				close(context, db);
			}
		}
		return true;
	}
	
	/** 删除一条数据 */
	public static boolean deleteByAdId(Context context, String adId) {
		// The key column here is ad_id, which the insert methods fill from getSoftId.
		if (context == null || adId==null || adId.trim().equals("")) {
			return false;
		}
		synchronized ("lock_db") {
			SQLiteDatabase db = null;
			try {
				MySQLHelper helper = new MySQLHelper(context);
				db = helper.getWritableDatabase();
				StringBuffer sql = new StringBuffer();
				sql.append("delete from ").append("embed_soft_info_table").
				append(" where ").append("ad_id").append(" = ?");
				db.execSQL(sql.toString(), new Object[] { adId });
			} catch (Exception e) {
			} finally {
				close(context, db);
			}
		}
		return true;
	}
	
	/**
	 * 向数据库中插入多条数据
	 */
	public static boolean insertSoft(Context context, List<EmbedSoftInfo> softInfos) {
		if (context == null) {
			return false;
		}
		// This log call runs before the try, so a null softInfos throws a NullPointerException out
		// to the caller instead of being caught.
		Mylog.e("===", "插入内嵌广告 "+softInfos.size());
		synchronized ("lock_db") {
			SQLiteDatabase db = null;
			try {
				MySQLHelper helper = new MySQLHelper(context);
				db = helper.getWritableDatabase();
				// No existing-id check is made here, and rows written before an exception stay in
				// the table.
				for (EmbedSoftInfo soft : softInfos) {
					ContentValues cv = new ContentValues(8);
					// This batch insert replaces null strings with "". The single-row insert below
					// passes nulls through unchanged.
					cv.put("ad_id", soft.getSoftId() == null ? "" : soft.getSoftId());
					cv.put("down_type", soft.getDownType());
					cv.put("ICON_PATH", soft.getIcon() == null ? "" : soft.getIcon());
					cv.put("message", soft.getMessage() == null ? "" : soft.getMessage());
					cv.put("URL", soft.getUrl() == null ? "" : soft.getUrl());
					cv.put("image_path", soft.getShowAdDraw() == null ? "" : soft.getShowAdDraw());
					cv.put("show_type", soft.getShowType());
					// The flag is stored as text via Boolean.toString and read back with
					// Boolean.parseBoolean in getAllSortInfos.
					cv.put("is_show", Boolean.toString(soft.isShow()));
					
					db.insert("embed_soft_info_table", null, cv);
				}
			} catch (Exception e) {
				Mylog.e("===", "插入内嵌广告失败");
			} finally {
				close(context, db);
			}
		}
		return true;
	}
	/**
	 * 向数据库中插入一条数据
	 */
	public static boolean insertSoft(Context context, EmbedSoftInfo soft) {
		if (context == null) {
			return false;
		}
		synchronized ("lock_db") {
			SQLiteDatabase db = null;
			try {
				MySQLHelper helper = new MySQLHelper(context);
				db = helper.getWritableDatabase();
				
				ContentValues cv = new ContentValues(8);
				// A null soft throws at this first getter; the empty catch hides the exception,
				// and the method still returns true.
				cv.put("ad_id", soft.getSoftId());
				cv.put("down_type", soft.getDownType());
				cv.put("ICON_PATH", soft.getIcon());
				cv.put("message", soft.getMessage());
				cv.put("URL", soft.getUrl());
				cv.put("image_path", soft.getShowAdDraw());
				cv.put("show_type", soft.getShowType());
				cv.put("is_show", Boolean.toString(soft.isShow()));
				db.insert("embed_soft_info_table", null, cv);
				
			} catch (Exception e) {
			} finally {
				close(context, db);
			}
		}
		return true;
	}
	
	/**
	 * 查询所有的数据
	 */
	public static List<EmbedSoftInfo> getAllSortInfos(Context context) {
		if (context == null) {
			return null;
		}
		synchronized ("lock_db") {
			List<EmbedSoftInfo> infos = new LinkedList<EmbedSoftInfo>();
			SQLiteDatabase db = null;
			try {
				MySQLHelper helper = new MySQLHelper(context);
				db = helper.getReadableDatabase();
				
				StringBuffer sql = new StringBuffer();
				// The eight selected columns map to cursor indexes 0 through 7 below. With no
				// order by, rows come back in whatever order SQLite returns them.
				sql.append(" select ").append("ad_id").append(" , ")
				.append("down_type").append(" , ").append("ICON_PATH")
				.append(" , ").append("message").append(" , ").append("image_path")
				.append(" , ").append("URL").append(" , ").append("show_type")
				.append(" , ").append("is_show")
				.append(" from ").append("embed_soft_info_table");
				
				Cursor cursor = db.rawQuery(sql.toString(), null);
				// The result of moveToFirst is not checked. On an empty table the first read
				// throws, the empty catch swallows it, and an empty list is returned.
				cursor.moveToFirst();
				do {
					EmbedSoftInfo softInfo = new EmbedSoftInfo();
					softInfo.setSoftId(cursor.getString(0));
					softInfo.setDownType(cursor.getInt(1));
					softInfo.setIcon(cursor.getString(2));
					softInfo.setMessage(cursor.getString(3));
					softInfo.setShowAdDraw(cursor.getString(4));
					softInfo.setUrl(cursor.getString(5));
					
					softInfo.setShowType(cursor.getInt(6));
					// parseBoolean returns true only for "true" in any letter case, so null or any
					// other text gives false.
					softInfo.setShow(Boolean.parseBoolean(cursor.getString(7)));
					infos.add(softInfo);
				} while (cursor.moveToNext());
				cursor.close();
			} catch (Exception e) {
				
			} finally {
				close(context, db);
			}
			return infos;
		}
	}

	/**
	 * 关闭数据库连接
	 */
	private static void close(Context context, SQLiteDatabase db) {
		// The context parameter is not used; closing only the database handle is all this method
		// does.
		if (db != null) {
			db.close();
		}
	}

}
