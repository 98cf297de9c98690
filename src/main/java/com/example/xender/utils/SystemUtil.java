/*
 * Gathers static helpers for the process and the device report. exit finishes every activity held
 * in MyApplication.activitys and then kills the process. The report counter and the first-report
 * time live in one private preferences file. The other methods read the IMEI, IMSI, network type,
 * app version and SIM operator; the IMSI and version reads fall back to null and "" when they
 * fail.
 */
package com.example.xender.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.model.FeedbackBiz;
import com.talvifen.media.users.analysis.mobilephoneInfo.MobilePhoneInfo;

import java.util.ArrayList;

/**
 * Process exit, the device-report counters and the phone facts GfiveService sends.
 */
public class SystemUtil {

	/**
	 * All three keys live in the one private preferences file named by PHONE_INFO.
	 */
	private static final String PHONE_INFO = "phoneInfo";
	private static final String PHONE_COUNTS = "phoneCounts";
	private static final String PHONE_TIME = "phoneTime";

	/** 关闭所有Activity并结束进程 **/
	public static void exit() {
		// A copy, because an activity may remove itself from the list while finishing.
		for (Activity activity : new ArrayList<Activity>(MyApplication.activitys)) {
			// finish only asks each activity to close; killProcess below ends the process without
			// waiting for them.
			activity.finish();
		}
		// Clearing drops the references before the process ends.
		MyApplication.activitys.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** 已上报的次数，默认0 **/
	public static int getPhonenCounts(Context context) {
		return context.getSharedPreferences(PHONE_INFO, Context.MODE_PRIVATE)
				.getInt(PHONE_COUNTS, 0);
	}

	public static void setPhoneCounts(Context context, int counts) {
		SharedPreferences.Editor ed = context.getSharedPreferences(PHONE_INFO,
				Context.MODE_PRIVATE).edit();
		ed.putInt(PHONE_COUNTS, counts);
		// commit writes at once, so the count is stored before the call returns.
		ed.commit();
	}

	/** 首次上报的时间(ms) **/
	public static void setPhoneTime(Context context, long time) {
		SharedPreferences.Editor ed = context.getSharedPreferences(PHONE_INFO,
				Context.MODE_PRIVATE).edit();
		// Also written with commit, so the time is stored before the call returns.
		ed.putLong(PHONE_TIME, time);
		ed.commit();
	}

	public static String obtainImei(Context context) {
		// A new FeedbackBiz is made on each call, and it does the reading.
		return new FeedbackBiz().obtainImei(context);
	}

	/**
	 * Null when the IMSI cannot be read (the caller then sends "null"), for example when the
	 * permission is refused.
	 */
	public static String obtaicIMSI(Context context) {
		try {
			// Any exception from the read is turned into null.
			return MobilePhoneInfo.getIMSI(context);
		} catch (Exception e) {
			return null;
		}
	}

	/** "wifi", "mobile" or "No network" **/
	public static String getCurrentNetType(Context context) {
		return MobilePhoneInfo.getNetworktype(context);
	}

	/** versionName，取不到时返回"" **/
	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			// A package that cannot be found gives "" instead of an exception.
			return "";
		}
	}

	/**
	 * Operator of the SIM from its MCC+MNC: 0 China Unicom, 1 China Mobile, 2 China Telecom,
	 * -1 anything else or no SIM.
	 */
	public static int obtainspType(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// An empty string, as when no SIM is present, matches none of the codes below and ends at
		// -1.
		String operator = tm.getSimOperator();
		// A null operator is also treated as unknown.
		if (operator != null) {
			if (operator.equals("46001") || operator.equals("46006")
					|| operator.equals("46009")) {
				return 0;
			} else if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46004") || operator.equals("46007")
					|| operator.equals("46008")) {
				return 1;
			} else if (operator.equals("46003") || operator.equals("46005")
					|| operator.equals("46011")) {
				return 2;
			}
		}
		return -1;
	}
}
