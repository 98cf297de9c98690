/*
 * Stores and reads rows of all_soft_info_table for AllSoftInfo beans through static methods. Each
 * method builds its own MySQLHelper, opens a database, runs one statement or query, and closes the
 * database before returning. Every method first takes the monitor of the interned string literal
 * "lock_db", which is the same object used in EmbedSoftDao, so calls from both classes run one at
 * a time. Writers map bean getters to columns with ContentValues, and readers select a fixed
 * column list and copy values back by cursor index. The list insert looks up each soft_id before
 * writing, re-entering the same lock on the same thread.
 */
package com.talvifen.media.ad.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvifen.media.ad.bean.AllSoftInfo;
import com.talvifen.media.util.Mylog;

import java.util.LinkedList;
import java.util.List;

/**
 * 所有软件的数据访问对象
 */
public class AllSoftDao {

	/** 删除所有数据 */
	public static boolean deleteAll(Context context) {
		// A null context gives false without touching the database; after this check the method
		// returns true even when execSQL throws, because the catch swallows the exception.
		if (context == null) {
			return false;
		}
		// Locking on a string literal works across classes because literals are interned. The lock
		// is held until the database has been closed in finally.
		synchronized ("lock_db") {
			SQLiteDatabase db = null;
			try {
				MySQLHelper helper = new MySQLHelper(context);
				db = helper.getWritableDatabase();
				StringBuffer sql = new StringBuffer();
				sql.append("delete from ").append("all_soft_info_table");
				db.execSQL(sql.toString());
			} catch (Exception e) {
			} finally {
				// finally runs even if getWritableDatabase threw; db is then still null and close
				// does nothing.
				close(context, db);
			}
		}
		return true;
	}
	/** 删除一条数据 */
	public static boolean deleteByAdId(Context context, String softId) {
		// Blank ids such as "  " are rejected after trimming, but the untrimmed softId is the
		// value bound to the placeholder.
		if (context == null || softId==null || softId.trim().equals("")) {
			return false;
		}
		synchronized ("lock_db") {
			SQLiteDatabase db = null;
			try {
				MySQLHelper helper = new MySQLHelper(context);
				db = helper.getWritableDatabase();
				StringBuffer sql = new StringBuffer();
				sql.append("delete from ").append("all_soft_info_table").
				append(" where ").append("soft_id").append(" = ?");
				// The id is bound as an argument rather than pasted into the SQL text, and zero
				// matching rows is not treated as an error.
				db.execSQL(sql.toString(), new Object[] { softId });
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
	public static boolean insertSoft(Context context, List<AllSoftInfo> infos) {
		// A null infos list throws inside the for loop in the try; the empty catch turns that into
		// a true result with nothing written.
		if (context == null) {
			return false;
		}
		synchronized ("lock_db") {
			SQLiteDatabase db = null;
			try {
				MySQLHelper helper = new MySQLHelper(context);
				db = helper.getWritableDatabase();
				for (AllSoftInfo soft : infos) {
					// The nested call synchronizes on the same "lock_db" from the same thread,
					// which Java monitors allow, and it opens and closes its own database. When
					// nothing matches it returns an empty list, so the check below lets the row be
					// inserted.
					List<AllSoftInfo> hasInfos = AllSoftDao.getAllSortInfosBySoftId(context, soft.getSoftId());
					//遇到数据库中已存在该Id的软件时停止插入后续数据
					if(hasInfos!=null && hasInfos.size()>0 && hasInfos.get(0)!=null){
						// Rows inserted before the break stay in the table; for ids A, B, C where
						// only B already exists, just A is written.
						break;
					}
					ContentValues cv = new ContentValues(10);
					cv.put("version", soft.getSoftVersion());
					cv.put("pic_path", soft.getPicPath());
					cv.put("soft_id", soft.getSoftId());
					cv.put("down_type", soft.getDownType());
					cv.put("ICON_PATH", soft.getIcon());
					cv.put("message", soft.getMessage());
					cv.put("size", soft.getSoftLengh());
					cv.put("title", soft.getTitle());
					cv.put("name", soft.getSoftName());
					cv.put("URL", soft.getUrl());
					cv.put("package", soft.getSoftPackage());
					
					// SQLiteDatabase.insert reports failure through its return value rather than
					// throwing, and that value is ignored, so one failed row does not stop the
					// loop.
					db.insert("all_soft_info_table", null, cv);
				}
			} catch (Exception e) {
			} finally {
				close(context, db);
			}
		}
		return true;
	}
	/**
	 * 向数据库中插入一条数据
	 */
	public static boolean insertSoft(Context context, AllSoftInfo soft) {
		// soft is not null-checked; a null soft throws at its first getter inside the try, the
		// message is logged, and the method still returns true.
		if (context == null) {
			return false;
		}
		synchronized ("lock_db") {
			SQLiteDatabase db = null;
			try {
				MySQLHelper helper = new MySQLHelper(context);
				db = helper.getWritableDatabase();
				
				ContentValues cv = new ContentValues(10);
				cv.put("version", soft.getSoftVersion());
				cv.put("pic_path", soft.getPicPath());
				cv.put("soft_id", soft.getSoftId());
				cv.put("down_type", soft.getDownType());
				cv.put("ICON_PATH", soft.getIcon());
				cv.put("message", soft.getMessage());
				cv.put("size", soft.getSoftLengh());
				cv.put("title", soft.getTitle());
				cv.put("name", soft.getSoftName());
				cv.put("URL", soft.getUrl());
				cv.put("package", soft.getSoftPackage());
				db.insert("all_soft_info_table", null, cv);
			} catch (Exception e) {
				Mylog.e("==", ""+e.getMessage());
			} finally {
				close(context, db);
			}
		}
		return true;
	}

	/**
	 * 查询所有的数据
	 */
	public static List<AllSoftInfo> getAllSortInfos(Context context) {
		if (context == null) {
			return null;
		}
		synchronized ("lock_db") {
			List<AllSoftInfo> infos = new LinkedList<AllSoftInfo>();
			SQLiteDatabase db = null;
			try {
				MySQLHelper helper = new MySQLHelper(context);
				db = helper.getReadableDatabase();
				
				StringBuffer sql = new StringBuffer();
				// The list names the name column twice, so the cursor has 12 columns: indexes 5
				// and 10 both hold name, and package is at index 11. Rows are returned ordered by
				// _ID.
				sql.append(" select ").append("pic_path").append(" , ")
				.append("soft_id").append(" , ").append("down_type").append(" , ")
				.append("ICON_PATH").append(" , ").append("message").append(" , ")
				.append("name").append(" , ")
				.append("size").append(",").append("title").append(" , ")
				.append("URL").append(" , ").append("version").append(",")
				.append("name").append(" , ")
				.append("package").append(" from ").append("all_soft_info_table")
				.append(" order by ").append("_ID");
				
				Cursor cursor = db.rawQuery(sql.toString(), null);
				// The result of moveToFirst is not checked. On an empty table the first getString
				// throws, the catch logs it, and the empty list is returned.
				cursor.moveToFirst();
				do {
					AllSoftInfo softInfo = new AllSoftInfo();
					softInfo.setPicPath(cursor.getString(0));
					softInfo.setSoftId(cursor.getString(1));
					softInfo.setDownType(cursor.getInt(2));
					softInfo.setIcon(cursor.getString(3));
					softInfo.setMessage(cursor.getString(4));
					softInfo.setTitle(cursor.getString(5));
					softInfo.setSoftLengh(cursor.getString(6));
					softInfo.setTitle(cursor.getString(7));
					softInfo.setUrl(cursor.getString(8));
					softInfo.setSoftVersion(cursor.getString(9));
					softInfo.setSoftName(cursor.getString(10));
					softInfo.setSoftPackage(cursor.getString(11));
					Mylog.e("", softInfo.getSoftName());
					infos.add(softInfo);
				} while (cursor.moveToNext());
				cursor.close();
			} catch (Exception e) {
				Log.e("===", e.getMessage());
			} finally {
				close(context, db);
			}
			// Once context is non-null the result is never null; rows read before a failure stay
			// in the list.
			return infos;
		}
	}

	/**
	 * 通过名称查询
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static List<AllSoftInfo> getAllSortInfosByName(Context context,
			String name) {
		if (context == null) {
			return null;
		}
		synchronized ("lock_db") {
			List<AllSoftInfo> infos = new LinkedList<AllSoftInfo>();
			SQLiteDatabase db = null;
			try {
				MySQLHelper helper = new MySQLHelper(context);
				db = helper.getReadableDatabase();
				
				StringBuffer sql = new StringBuffer();
				sql.append(" select ").append("pic_path").append(" , ")
				.append("soft_id").append(" , ").append("down_type").append(" , ")
				.append("ICON_PATH").append(" , ").append("message").append(" , ")
				.append("name").append(" , ")
				.append("size").append(",").append("title").append(" , ")
				.append("URL").append(" , ").append("version").append(" , ")
				.append("package").append(" from ").append("all_soft_info_table")
				.append(" where ").append("name").append(" like ?");
				
				// Wrapping name in % gives a substring match. Any % or _ inside name also act as
				// wildcards, and a null name becomes the pattern "%null%" through string
				// concatenation.
				Cursor cursor = db.rawQuery(sql.toString(), new String[] { "%" + name + "%" });
				// The loop starts before the first row and advances with moveToNext, so an empty
				// result simply skips the body instead of throwing.
				while(cursor.moveToNext()){
					AllSoftInfo softInfo = new AllSoftInfo();
					softInfo.setPicPath(cursor.getString(0));
					softInfo.setSoftId(cursor.getString(1));
					softInfo.setDownType(cursor.getInt(2));
					softInfo.setIcon(cursor.getString(3));
					softInfo.setMessage(cursor.getString(4));
					softInfo.setTitle(cursor.getString(5));
					softInfo.setSoftLengh(cursor.getString(6));
					softInfo.setTitle(cursor.getString(7));
					softInfo.setUrl(cursor.getString(8));
					softInfo.setSoftVersion(cursor.getString(9));
					// This query lists name only once, so package sits at index 10 and the soft
					// name is never set on these beans.
					softInfo.setSoftPackage(cursor.getString(10));
					infos.add(softInfo);
				};
				cursor.close();
			} catch (Exception e) {
				
			} finally {
				close(context, db);
			}
			return infos;
		}
	}

	/**
	 * 通过软件Id查询
	 * 
	 * @param context
	 * @param softId
	 * @return
	 */
	public static List<AllSoftInfo> getAllSortInfosBySoftId(Context context,
			String softId) {
		if (context == null) {
			return null;
		}
		synchronized ("lock_db") {
			SQLiteDatabase db = null;
			List<AllSoftInfo> infos = new LinkedList<AllSoftInfo>();
			try {
				MySQLHelper helper = new MySQLHelper(context);
				db = helper.getReadableDatabase();
				
				StringBuffer sql = new StringBuffer();
				sql.append(" select ").append("pic_path").append(" , ")
				.append("soft_id").append(" , ").append("down_type").append(" , ")
				.append("ICON_PATH").append(" , ").append("message").append(" , ")
				.append("name").append(" , ")
				.append("size").append(",").append("title").append(" , ")
				.append("URL").append(" , ").append("version").append(" , ")
				.append("name").append(" , ")
				.append("package").append(" from ").append("all_soft_info_table")
				.append(" where ").append("soft_id").append(" = ?");
				
				Cursor cursor = db.rawQuery(sql.toString(), new String[] { softId });
				// As in getAllSortInfos, a query with no match makes the first read throw. The
				// exception is logged and the method returns an empty list.
				cursor.moveToFirst();
				do {
					AllSoftInfo softInfo = new AllSoftInfo();
					softInfo.setPicPath(cursor.getString(0));
					softInfo.setSoftId(cursor.getString(1));
					softInfo.setDownType(cursor.getInt(2));
					softInfo.setIcon(cursor.getString(3));
					softInfo.setMessage(cursor.getString(4));
					softInfo.setTitle(cursor.getString(5));
					softInfo.setSoftLengh(cursor.getString(6));
					softInfo.setTitle(cursor.getString(7));
					softInfo.setUrl(cursor.getString(8));
					softInfo.setSoftVersion(cursor.getString(9));
					softInfo.setSoftName(cursor.getString(10));
					softInfo.setSoftPackage(cursor.getString(11));
					infos.add(softInfo);
					Mylog.e("===", "根据id查询软件" + softInfo.getTitle()+" , softId is "+softId+" , url is "+softInfo.getUrl());
				} while (cursor.moveToNext());
				cursor.close();
			} catch (Exception e) {
				Mylog.e("===", "根据id查询软件错误：" + e.getMessage());
			} finally {
				close(context, db);
			}
			// insertSoft(List) treats a non-empty result whose first element is non-null as proof
			// that the id already exists.
			return infos;
		}
	}
	/**
	 * 关闭数据库连接
	 */
	private static void close(Context context, SQLiteDatabase db) {
		// The context parameter is not used; only the database handle is closed, and the helper is
		// not kept anywhere.
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Nothing here catches exceptions, so they reach the caller. url must be non-null because it
	 * is trimmed before being wrapped in %...%.
	 */
	public static List<AllSoftInfo> getAllSortInfosByURL(Context context, String url) {
		if (context == null) {
			return null;
		}
		synchronized ("lock_db") {
			SQLiteDatabase db = null;
			List<AllSoftInfo> infos = new LinkedList<AllSoftInfo>();
			// With no try/finally, an exception still releases the lock as it leaves the
			// synchronized block.
			db = new MySQLHelper(context).getReadableDatabase();
			StringBuffer sql = new StringBuffer();
			sql.append(" select ").append("pic_path").append(" , ")
			.append("soft_id").append(" , ").append("down_type").append(" , ")
			.append("ICON_PATH").append(" , ").append("message").append(" , ")
			.append("name").append(" , ")
			.append("size").append(",").append("title").append(" , ")
			.append("URL").append(" , ").append("version").append(" , ")
			.append("package").append(" from ").append("all_soft_info_table")
			.append(" where ").append("URL").append(" like ?");
			
			Mylog.e("====", "-------"+sql.toString());
			
			// For example, a url of " a.apk " becomes the pattern "%a.apk%", which matches any
			// stored URL containing a.apk.
			Cursor cursor = db.rawQuery(sql.toString(), new String[] { "%" + url.trim() + "%" });
			
			while (cursor.moveToNext()) {
				AllSoftInfo softInfo = new AllSoftInfo();
				softInfo.setPicPath(cursor.getString(0));
				softInfo.setSoftId(cursor.getString(1));
				softInfo.setDownType(cursor.getInt(2));
				softInfo.setIcon(cursor.getString(3));
				softInfo.setMessage(cursor.getString(4));
				softInfo.setTitle(cursor.getString(5));
				softInfo.setSoftLengh(cursor.getString(6));
				softInfo.setTitle(cursor.getString(7));
				softInfo.setUrl(cursor.getString(8));
				softInfo.setSoftVersion(cursor.getString(9));
				// Because name appears once in this select list, package is read from index 10,
				// the same layout as getAllSortInfosByName.
				softInfo.setSoftPackage(cursor.getString(10));
				infos.add(softInfo);
			}
			cursor.close();
			close(context, db);
			return infos;
		}
	}
}
