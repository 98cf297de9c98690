package com.talvifen.media.users.analysis;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talvifen.media.manager.integrate.runninginfo.ExceptionManager;
import com.talvifen.media.users.analysis.behavior.BehaviorCollect;
import com.talvifen.media.users.analysis.behavior.BehaviorDB;
import com.talvifen.media.users.analysis.buildreport.ReportBuilder;
import com.talvifen.media.users.analysis.mobilephoneInfo.MobilePhoneInfo;

import org.json.JSONObject;

/**
 * 用户行为收集。Each behaviour is a row of the behavior table (op, time, behavior), where
 * behavior is "infoType|advId" and time is in milliseconds. send turns the stored rows, and the
 * device information, into a user-info report file for the uploader.
 */
public class DataCollect {

	/**
	 * 记录一次用户行为
	 * 
	 * @param op
	 *            ClientConstant.OP_*
	 * @param infoType
	 *            ClientConstant.INFO_DATA_*
	 * @param advId
	 *            广告id
	 */
	public static void submitUserBehavior(Context context, String op,
			String infoType, String advId) {
		// The constructor creates the behavior table if needed.
		new BehaviorDB(context);
		synchronized (BehaviorDB.LOCK_DB) {
			SQLiteDatabase db = context.openOrCreateDatabase(
					BehaviorDB.myDBname, Context.MODE_PRIVATE, null);
			ContentValues values = new ContentValues();
			values.put(BehaviorDB.COLUMN_OPEARTION, op);
			values.put(BehaviorDB.COLUMN_TIME,
					String.valueOf(System.currentTimeMillis()));
			values.put(BehaviorDB.COLUMN_BEHAVIOR, infoType + "|" + advId);
			db.insert(BehaviorDB.table_behavior, null, values);
			db.close();
		}
	}

	/**
	 * 生成用户信息报告: the device JSON (when withPhoneInfo) with the drained behaviour rows
	 * under "behavior" ("imei,imsi,mac;op,behavior,time;..."). Nothing is written when there is
	 * neither.
	 */
	public static void send(Context context, boolean withPhoneInfo) {
		try {
			BehaviorCollect collect = new BehaviorCollect(context);
			if (!withPhoneInfo && collect.isEmpty(context)) {
				return;
			}
			JSONObject report = withPhoneInfo ? new MobilePhoneInfo(context)
					.encapsulationInfo() : new JSONObject();
			report.put("behavior", collect.getBehavior(context));
			new ReportBuilder(context).buildReport(report.toString());
		} catch (Exception e) {
			// e.g. a SecurityException from the phone-identifier lookups
			new ExceptionManager().saveException(context, DataCollect.class, e);
		}
	}
}
