package com.talvifen.media.manager.integrate.runninginfo.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.talvifen.media.manager.integrate.send.BootService;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 设备唯一标识 (OpenUDID)。The id is ANDROID_ID, or a random 64-bit hex value where there is
 * none; it is made once, stored in the "openudid" preferences together with the time it was
 * made, and read through BootService.ctx. Before that context exists there is no id: getTime
 * gives 0 and getCorpUDID null.
 */
public class OpenUDID {
	private static final String PREFS_NAME = "openudid";
	private static final String PREF_KEY = "openudid";
	private static final String PREF_TIME = "time";

	private static String openUDID;
	private static long time;

	/**
	 * 标识生成的时间(毫秒)，未知时为0
	 */
	public static long getTime() {
		sync();
		return time;
	}

	/**
	 * 某个公司(包名)专用的标识: md5(corpIdentifier + "." + openUDID)
	 */
	public static String getCorpUDID(String corpIdentifier) {
		sync();
		if (openUDID == null) {
			return null;
		}
		return md5(corpIdentifier + "." + openUDID);
	}

	private static synchronized void sync() {
		Context context = BootService.ctx;
		if (openUDID != null || context == null) {
			return;
		}
		SharedPreferences ps = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String id = ps.getString(PREF_KEY, null);
		long made = ps.getLong(PREF_TIME, 0L);
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (id == null || id.length() == 0) {
				id = Long.toHexString(new SecureRandom().nextLong());
			}
			made = System.currentTimeMillis();
			ps.edit().putString(PREF_KEY, id).putLong(PREF_TIME, made).commit();
		}
		openUDID = id;
		time = made;
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					s.getBytes());
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
