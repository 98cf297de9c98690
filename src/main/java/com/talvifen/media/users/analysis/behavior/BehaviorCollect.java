/*
 * Adds whole-table operations to the inherited behavior table. Each method locks LOCK_DB, opens
 * the database into the shared mSQLiteDatabase field, walks a cursor, and then closes both. The
 * inherited deleteRow runs on that same open handle, so it is only called between the open and the
 * close.
 */
package com.talvifen.media.users.analysis.behavior;

import android.content.Context;
import android.database.Cursor;

/**
 * 行为收集数据库方法集中封装
 */
public class BehaviorCollect extends BehaviorDB {

	public BehaviorCollect(Context context) {
		super(context);
	}

	/**
	 * 删除表behavior表中的数据
	 */
	public void deleteAll(Context context) {
		// Java monitors are reentrant, so the deleteRow calls below can lock LOCK_DB again while
		// this block already holds it.
		synchronized (LOCK_DB) {
			mSQLiteDatabase = context.openOrCreateDatabase(myDBname,
					Context.MODE_PRIVATE, null);
			String sql = "SELECT * FROM " + table_behavior;
			Cursor result = mSQLiteDatabase.rawQuery(sql, null);
			// Rows are deleted one at a time by id while the cursor walks the full result. On an
			// empty table moveToFirst fails and isAfterLast is true at once, so no delete runs.
			result.moveToFirst();
			while (!result.isAfterLast()) {
				int id = result.getInt(result.getColumnIndex(COLUMN_ID));
				deleteRow(id);
				result.moveToNext();
			}
			result.close();
			mSQLiteDatabase.close();
		}
	}

	/**
	 * 判断behavior表中是否为空
	 * 
	 * @param context
	 * @return
	 */
	public boolean isEmpty(Context context) {
		synchronized (LOCK_DB) {

			mSQLiteDatabase = context.openOrCreateDatabase(myDBname,
					Context.MODE_PRIVATE, null);
			boolean isEmpty = false;
			String sql = "SELECT * FROM " + table_behavior;
			Cursor result = mSQLiteDatabase.rawQuery(sql, null);
			// moveToFirst returns false only when the query yields no rows, and that is the only
			// case that sets the result to true.
			if (!result.moveToFirst()) {
				isEmpty = true;
			}
			result.close();
			mSQLiteDatabase.close();
			return isEmpty;
		}
	}

	/**
	 * 删除与包名所对应的数据
	 * 
	 * @param context
	 * @param packageName
	 */
	public void deleteWithPackageName(Context context, String packageName) {
		synchronized (LOCK_DB) {

			mSQLiteDatabase = context.openOrCreateDatabase(myDBname,
					Context.MODE_PRIVATE, null);
			String sql = "SELECT * FROM " + table_behavior;
			Cursor result = mSQLiteDatabase.rawQuery(sql, null);
			// Only the row that comes last in query order is read. Its op column is compared with
			// packageName, and that row is deleted on a match. Earlier rows are never compared.
			if (result.moveToLast()) {
				String op = result.getString(result
						.getColumnIndex(COLUMN_OPEARTION));
				if (op.equals(packageName)) {
					int id = result.getInt(result.getColumnIndex(COLUMN_ID));
					deleteRow(id);
				}
				result.moveToNext();
			}
			result.close();
			mSQLiteDatabase.close();
		}
	}

}
