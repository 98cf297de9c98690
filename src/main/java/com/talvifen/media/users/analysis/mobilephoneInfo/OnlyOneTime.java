/*
 * Static accessors for two values in the Config_Report.OperationRecordFile preferences: a boolean
 * under Config_Report.MobilePhoneInfoFlag and an app key string under "appkey". Each setter
 * commits synchronously, so a read that follows sees the new value.
 */
package com.talvifen.media.users.analysis.mobilephoneInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talvifen.media.manager.integrate.runninginfo.Config_Report;

public class OnlyOneTime {
	public static void setFlag(Context context, boolean flag) {
		SharedPreferences ps = context.getSharedPreferences(Config_Report.OperationRecordFile,
				Context.MODE_PRIVATE);
		Editor ed = ps.edit();
		ed.putBoolean(Config_Report.MobilePhoneInfoFlag, flag);
		ed.commit();
	}

	public static boolean getFlag(Context context) {
		SharedPreferences ps = context.getSharedPreferences(Config_Report.OperationRecordFile,
				Context.MODE_PRIVATE);
		// Returns false when no flag has ever been stored.
		return ps.getBoolean(Config_Report.MobilePhoneInfoFlag, false);
	}

	public static void setAppKey(Context context, String appKey) {
		SharedPreferences ps = context.getSharedPreferences(Config_Report.OperationRecordFile,
				Context.MODE_PRIVATE);
		Editor ed = ps.edit();
		ed.putString("appkey", appKey);
		ed.commit();
	}

	public static String getAppKey(Context context) {
		SharedPreferences ps = context.getSharedPreferences(Config_Report.OperationRecordFile,
				Context.MODE_PRIVATE);
		// Returns "" when no key is stored. A null written by setAppKey removes the key, so null
		// is never returned.
		return ps.getString("appkey", "");
	}
}
