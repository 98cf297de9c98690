/*
 * Reads and writes notification records, each a NotificationInfo, in notification_info_table.
 * Every method opens a fresh MySQLHelper, runs its statement and closes the database in finally,
 * so no handle outlives a call. On insert, a URLNotificationInfo fills the notification_url column
 * and any other message is treated as an AdNotificationInfo that fills ad_id; the readers reverse
 * this by picking the subtype from whether notification_url is null or empty. Inserts first call
 * hasSameAdvId so that each adv_id is stored once, and exceptions are mostly swallowed, so the
 * boolean results mainly report whether a context was given.
 */
package com.talvifen.media.ad.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvifen.media.ad.bean.AdNotificationInfo;
import com.talvifen.media.ad.bean.NotificationInfo;
import com.talvifen.media.ad.bean.URLNotificationInfo;
import com.talvifen.media.util.Mylog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Static access to notification_info_table. The write and read paths hold MySQLHelper.LOCK_DB.
 * hasSameAdvId takes no lock itself and relies on its callers for that.
 */
public class NotificationInfoDao {
	/**
	 *
	 * @param context
	 * @param message
	 * @return false，上下文为空或已存在相同的 adv_id；否则返回true
	 */
	public static boolean insertSoft(Context context,
			NotificationInfo message) {
		// Starts false so that a null context returns false. It becomes true only after the
		// finally block, whether or not the insert succeeded.
		boolean state = false;
		if (context == null) {
			return state;
		}

		synchronized (MySQLHelper.LOCK_DB) {
			// Runs inside the lock, so no other locked insert can store the same adv_id between
			// this check and the insert below. A null message throws here, outside the try, and
			// the exception reaches the caller.
			if(hasSameAdvId(context,message.getAdvId())){
				return false;
			}
			SQLiteDatabase db = null;
			try {

				db = new MySQLHelper(context).getWritableDatabase();

				// The 5 is only an initial capacity; the map grows to hold the eight values put
				// below.
				ContentValues contentValues = new ContentValues(5);

				// Any message that is not a URLNotificationInfo is cast to AdNotificationInfo. A
				// different subtype raises ClassCastException, which the empty catch absorbs, so
				// no row is written and the method still returns true.
				if (message instanceof URLNotificationInfo) {
					contentValues.put(
							MySQLHelper.NOTIFICATION_INFO_TABLE_URL,
							((URLNotificationInfo) message).getUr());
				} else {
					contentValues.put(MySQLHelper.NOTIFICATION_INFO_TABLE_AD_ID,
							((AdNotificationInfo) message).getAdId());
				}
				contentValues.put(MySQLHelper.NOTIFICATION_INFO_TABLE_MESS,
						message.getMess());
				contentValues.put(MySQLHelper.NOTIFICATION_INFO_TABLE_PIC_PATH,
						message.getBit());
				contentValues.put(MySQLHelper.NOTIFICATION_INFO_TABLE_TITLE,
						message.getTitle());
				// The boolean is stored as 1 or 0 in the integer column, which matches the
				// getInt(1) == 1 test in the read methods.
				contentValues.put(MySQLHelper.NOTIFICATION_INFO_TABLE_GONE,
						message.isGone());
				contentValues.put(
						MySQLHelper.NOTIFICATION_INFO_ADVPUSHCOUNT,
						message.getAdvpushcount());
				contentValues.put(
						MySQLHelper.NOTIFICATION_INFO_ADVREMOVETIME,
						message.getAdvremovetime());
				contentValues.put(
						MySQLHelper.NOTIFICATION_INFO_TABLE_ADV_ID,
						message.getAdvId());
				// insert returns -1 instead of throwing when the unique adv_id constraint rejects
				// the row, so such a clash also ends with true.
				db.insert(MySQLHelper.NOTIFICATION_INFO_TABLE, null,
						contentValues);

			} catch (Exception e) {

			} finally {
				close(context, db);
			}
			state = true;
		}
		return state;
	}

	/**
	 *
	 * @param context
	 * @param messages
	 * @return 上下文为空返回false，否则返回true
	 */
	public static boolean insertSoft(Context context,
			List<NotificationInfo> messages) {

		// A null messages list throws inside the try once db is open; the catch absorbs it and
		// true is still returned.
		if (context == null) {
			return false;
		}

		synchronized (MySQLHelper.LOCK_DB) {

			SQLiteDatabase db = null;
			try {

				db = new MySQLHelper(context).getWritableDatabase();
				// All rows go through one handle opened before the loop. hasSameAdvId opens and
				// closes its own helper, which leaves db open.
				for (NotificationInfo message : messages) {
                    // Rows are written straight through db without a transaction, so a later
                    // message in the same list whose adv_id was inserted earlier in this loop is
                    // also found and skipped.
                    if(hasSameAdvId(context,message.getAdvId())){
                        // A message whose adv_id is already stored is skipped; the ones after it
                        // are still inserted.
                        continue;
                    }
					ContentValues contentValues = new ContentValues(5);

					if (message instanceof URLNotificationInfo) {
						contentValues.put(
								MySQLHelper.NOTIFICATION_INFO_TABLE_URL,
								((URLNotificationInfo) message).getUr());
					} else {
						contentValues
								.put(MySQLHelper.NOTIFICATION_INFO_TABLE_AD_ID,
										((AdNotificationInfo) message).getAdId());
					}
					contentValues.put(MySQLHelper.NOTIFICATION_INFO_TABLE_MESS,
							message.getMess());
					contentValues.put(
							MySQLHelper.NOTIFICATION_INFO_TABLE_PIC_PATH,
							message.getBit());
					contentValues.put(MySQLHelper.NOTIFICATION_INFO_TABLE_TITLE,
							message.getTitle());
					contentValues.put(MySQLHelper.NOTIFICATION_INFO_TABLE_GONE,
							message.isGone());
					// Unlike the single-message insert, this path puts no advpushcount, so rows
					// added here hold NULL in that column, which the = 0 test in deleteAllByZero
					// does not match.
					contentValues.put(
							MySQLHelper.NOTIFICATION_INFO_ADVREMOVETIME,
							message.getAdvremovetime());
					contentValues.put(
							MySQLHelper.NOTIFICATION_INFO_TABLE_ADV_ID,
							message.getAdvId());
					// An exception from any step ends the loop through the catch. Rows already
					// inserted stay stored and the remaining messages are not written.
					db.insert(MySQLHelper.NOTIFICATION_INFO_TABLE, null,
							contentValues);
				}
			} catch (Exception e) {

			} finally {
				close(context, db);
			}
		}
		// Returns true whenever the context is non-null, including after an exception or skipped
		// duplicates.
		return true;

	}

	/**
	 * Deletes every row with one unconditional statement. It returns true for any non-null
	 * context, even when the delete throws.
	 */
	public static boolean deleteAll(Context context) {
		boolean state = false;
		if (context == null) {
			return false;
		}
		synchronized (MySQLHelper.LOCK_DB) {
			SQLiteDatabase database = null;
			try {
				database = new MySQLHelper(context).getWritableDatabase();
				StringBuffer sql = new StringBuffer();
				sql.append("delete from ").append(
						MySQLHelper.NOTIFICATION_INFO_TABLE);
				database.execSQL(sql.toString());
			} catch (Exception e) {

			} finally {
				close(context, database);
			}
			state = true;
		}
		return state;

	}

	/**
	 * Removes only the rows whose advpushcount is 0. Rows set to -1 by updateByAdId are kept.
	 */
	public static boolean deleteAllByZero(Context context) {
		boolean state = false;
		if (context == null) {
			return false;
		}
		synchronized (MySQLHelper.LOCK_DB) {
			SQLiteDatabase database = null;
			try {
				database = new MySQLHelper(context).getWritableDatabase();
				StringBuffer sql = new StringBuffer();
				sql.append("delete from ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE)
						.append(" where ")
						.append(MySQLHelper.NOTIFICATION_INFO_ADVPUSHCOUNT)
						.append(" = 0");
				database.execSQL(sql.toString());
			} catch (Exception e) {

			} finally {
				close(context, database);
			}
			state = true;
		}
		return state;

	}

	/**
	 * Sets advpushcount to -1 on every row with this ad_id, a value that deleteAllByZero does not
	 * remove. When no row matches, the table is unchanged and the method still returns true.
	 */
	public static boolean updateByAdId(Context context, String adId) {
		boolean state = false;
		if (context == null) {
			return state;
		}

		synchronized (MySQLHelper.LOCK_DB) {
			SQLiteDatabase db = null;
			try {

				db = new MySQLHelper(context).getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put(MySQLHelper.NOTIFICATION_INFO_ADVPUSHCOUNT, -1);

				db.update(MySQLHelper.NOTIFICATION_INFO_TABLE, values,
						MySQLHelper.NOTIFICATION_INFO_TABLE_AD_ID + " = ?",
						new String[] { adId });

			} catch (Exception e) {

			} finally {

				close(context, db);
			}
			state = true;
		}
		return state;

	}

	/**
	 * The one method here that checks its key: a null, empty or whitespace-only adId returns false
	 * before any database work.
	 */
	public static boolean deleteByAdId(Context context, String adId) {
		boolean state = false;
		if (context == null || adId == null || adId.trim().equals("")) {
			return false;
		}
		synchronized (MySQLHelper.LOCK_DB) {
			SQLiteDatabase database = null;
			try {
				database = new MySQLHelper(context).getWritableDatabase();
				StringBuffer sql = new StringBuffer();
				sql.append("delete from ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE)
						.append(" where ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_AD_ID)
						.append(" = ?");
				// ad_id is not unique in this table, so this can delete several notifications at
				// once.
				database.execSQL(sql.toString(), new Object[] { adId });
			} catch (Exception e) {

			} finally {
				close(context, database);
			}
			state = true;
		}
		return state;

	}

	/**
	 * context is not used. The null check covers an open that threw, where the caller's handle is
	 * still null when finally runs.
	 */
	private static void close(Context context, SQLiteDatabase database) {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * Returns null only for a null context. Otherwise it returns a list that is empty, or that
	 * holds the rows read before a failure if the query throws.
	 */
	public static List<NotificationInfo> getAllSortInfos(Context context) {
		List<NotificationInfo> messages = null;
		if (context == null)
			return messages;
		synchronized (MySQLHelper.LOCK_DB) {
			messages = new LinkedList<NotificationInfo>();
			SQLiteDatabase db = null;
			try {
				db = new MySQLHelper(context).getReadableDatabase();
				StringBuffer sql = new StringBuffer();
				// The cursor getters below depend on these positions: 0 ad_id, 1 is_gone, 2 mess,
				// 3 pic_path, 4 title, 5 notification_url, 6 advpushcount, 7 advremovetime, 8 _ID,
				// 9 adv_id. Adding or reordering a column means renumbering every getter.
				sql.append(" select ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_AD_ID)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_GONE)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_MESS)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_PIC_PATH)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_TITLE)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_URL)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_ADVPUSHCOUNT)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_ADVREMOVETIME)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_ID)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_ADV_ID)
						.append(" from ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE);

				Cursor cursor = db.rawQuery(sql.toString(), null);
				NotificationInfo message = null;
				// The result of moveToFirst is not checked, so on an empty table the first
				// getString in the loop throws; the catch logs it and the empty list is returned.
				cursor.moveToFirst();
				do {
					// Example: a row whose notification_url is NULL or "" and whose ad_id is A1
					// becomes an AdNotificationInfo with adId A1. Any other url value yields a
					// URLNotificationInfo, and ad_id is not read.
					if (cursor.getString(5) == null
							|| cursor.getString(5).equals("")) {
						message = new AdNotificationInfo();
						((AdNotificationInfo) message).setAdId(cursor
								.getString(0));
					} else {
						message = new URLNotificationInfo();
						((URLNotificationInfo) message).setUr(cursor
								.getString(5));
					}
					message.setGone(cursor.getInt(1) == 1);
					message.setMess(cursor.getString(2));
					message.setBit(cursor.getString(3));
					message.setTitle(cursor.getString(4));
					message.setAdvpushcount(cursor.getInt(6));
					message.setAdvremovetime(cursor.getString(7));
					message.setNotificationId(cursor.getInt(8));
					message.setAdvId(cursor.getString(9));

					messages.add(message);

				} while (cursor.moveToNext());

				cursor.close();
			} catch (Exception e) {
				Mylog.e("", "得到通知栏信息失败" + e.getMessage());
			} finally {
				close(context, db);
			}
		}
		return messages;

	}

	/**
	 *
	 * @param context
	 * @return 上下文为空返回null；否则返回查询到的数据，出错时为空列表
	 */
	public static List<NotificationInfo> getSortInfoByAdvId(Context context,
			String adId) {
		// The adId argument is compared with the adv_id column, not ad_id. Because adv_id is
		// unique, the list holds at most one notification.
		List<NotificationInfo> messages = null;
		if (context == null)
			return messages;
		synchronized (MySQLHelper.LOCK_DB) {
			messages = new LinkedList<NotificationInfo>();
			SQLiteDatabase db = null;
			try {
				db = new MySQLHelper(context).getReadableDatabase();
				StringBuffer sql = new StringBuffer();
				sql.append(" select ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_AD_ID)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_GONE)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_MESS)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_PIC_PATH)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_TITLE)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_URL)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_ADVPUSHCOUNT)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_ADVREMOVETIME)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_ID)
						.append(" , ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_ADV_ID)
						.append(" from ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE)
						.append(" where ")
						.append(MySQLHelper.NOTIFICATION_INFO_TABLE_ADV_ID)
						.append(" = ?");

				Cursor cursor = db.rawQuery(sql.toString(), new String[] { adId });
				NotificationInfo message = null;
				// As in getAllSortInfos, no match makes the first getString throw. This catch is
				// empty, so the empty list comes back with nothing logged.
				cursor.moveToFirst();
				do {
					if (cursor.getString(5) == null
							|| cursor.getString(5).equals("")) {
						message = new AdNotificationInfo();
						((AdNotificationInfo) message).setAdId(cursor
								.getString(0));
					} else {
						message = new URLNotificationInfo();
						((URLNotificationInfo) message).setUr(cursor
								.getString(5));
					}
					message.setGone(cursor.getInt(1) == 1);
					message.setMess(cursor.getString(2));
					message.setBit(cursor.getString(3));
					message.setTitle(cursor.getString(4));
					message.setAdvpushcount(cursor.getInt(6));
					message.setAdvremovetime(cursor.getString(7));
					message.setNotificationId(cursor.getInt(8));
					message.setAdvId(cursor.getString(9));
					messages.add(message);

				} while (cursor.moveToNext());

				cursor.close();
			} catch (Exception e) {

			} finally {
				close(context, db);
			}
		}
		return messages;

	}


	/**
	 * Returns true when at least one row carries advId. It returns false for a null context, for
	 * no match, or for any exception while opening or querying.
	 */
	public static boolean hasSameAdvId(Context context,String advId) {
		if (context == null)
			return false;
		SQLiteDatabase db = null;
		boolean ret=false;
		try {
			db = new MySQLHelper(context).getReadableDatabase();

			StringBuffer sql = new StringBuffer();
			sql.append(" select ")
					.append(MySQLHelper.NOTIFICATION_INFO_TABLE_AD_ID)
					.append(" from ").append(MySQLHelper.NOTIFICATION_INFO_TABLE)
					.append(" where ").append(MySQLHelper.NOTIFICATION_INFO_TABLE_ADV_ID)
					.append(" = ?");
			Cursor cursor = db.rawQuery(sql.toString(), new String[] { advId });
			// Only the row count decides the result; the selected ad_id values are never read.
			if (cursor.getCount() > 0) {
				ret = true;
			}
			cursor.close();

		} catch (Exception e) {
			Log.e("====", e.getMessage());
		} finally {
			close(context, db);
		}
		return ret;
	}
}
