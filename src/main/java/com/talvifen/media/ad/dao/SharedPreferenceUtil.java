/*
 * Keeps the notification-push settings and counters in one private SharedPreferences file, named
 * by NOTIFICATION_SP_NAME, with each getter paired to a setter by its key. The values are the last
 * show time, a push on/off flag, the push interval, the maximum and current show counts, the
 * embob-show flag and the last index. Every call opens the same file again, so a value written by
 * one setter is what the matching getter reads. Missing keys give fixed defaults: -1 for the show
 * time, false for the push flag, INFERV_DEFAULT for both the interval and the maximum count, 0 for
 * the current count and the index, and true for embob-show. Each setter writes one key and calls
 * commit(), which writes to disk before it returns.
 */
package com.talvifen.media.ad.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil
{
	/**
	 * Public and not final, so assigning it at runtime changes the file that every method below
	 * reads and writes.
	 */
	public static String NOTIFICATION_SP_NAME = "notification_sh";
	public static String NOTIFICATION_SHOW_TIME = "notification_show_time";
	/**
	 * Used as the fallback by two getters: an unset interval and an unset maximum count both read
	 * as 10.
	 */
	public final static int INFERV_DEFAULT = 10;
	public final static String SET_INFO_TABLE_SHOUD_PUSH_NOTIFICATION = "push_notification";
	public final static String SET_INFO_TABLE_INTERVAL = "interval";
	public final static String SET_INFO_TABLE_MAX_SHOW_COUNT = "max_show_count";
	public final static String SET_INFO_TABLE_LAST_SHOW_COUNT = "last_show_count";
	public final static String SET_INFO_TABLE_EMBOB_SHOW = "embob_show";
	public final static String LASH_PUSH_NOTIFICATION_INDEX = "last_notification_index";

	@SuppressWarnings("deprecation")
	public static long getLastShowTime(Context contex)
	{
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		// -1 means no time has ever been stored, which tells a caller that nothing has been shown
		// yet.
		return sp.getLong(NOTIFICATION_SHOW_TIME, -1);
	}

	/**
	 * 设置上次展示弹屏通知的时间
	 * 
	 * @param time
	 */
	@SuppressWarnings("deprecation")
	public static void setLastShowTime(Context contex, Long time)
	{
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The Long is unboxed here, so passing null throws a NullPointerException before anything
		// is written.
		editor.putLong(NOTIFICATION_SHOW_TIME, time);
		// commit() blocks until the write is finished; its boolean result is ignored, so a failed
		// write goes unreported.
		editor.commit();
	}
	
	@SuppressWarnings("deprecation") 
	public static boolean shouldPushNotification(Context contex){
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		// Defaults to false, so pushing stays off until setshouldPushNotification(true) has been
		// called once.
		return sp.getBoolean(SET_INFO_TABLE_SHOUD_PUSH_NOTIFICATION, false);
	}
	
	/**
	 * 控制系统推送弹屏通知
	 * @param contex
	 * @param shouldPush
	 */
	@SuppressWarnings("deprecation")
	public static void setshouldPushNotification(Context contex, Boolean shouldPush){
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The Boolean is unboxed, so a null shouldPush throws instead of storing a value.
		editor.putBoolean(SET_INFO_TABLE_SHOUD_PUSH_NOTIFICATION, shouldPush);
		editor.commit();		
	}
	
	@SuppressWarnings("deprecation")
	public static int getPushInfer(Context contex){
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		// Shares the default 10 with getMaxCount.
		return sp.getInt(SharedPreferenceUtil.SET_INFO_TABLE_INTERVAL, INFERV_DEFAULT);
	}
	
	
	/**
	 * 系统规定全天推送弹屏通知的间隔时间
	 * @param contex
	 * @param interval
	 */
	@SuppressWarnings("deprecation")
	public static void setPushInfer(Context contex,int interval){
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SET_INFO_TABLE_INTERVAL, interval);
		editor.commit();		
	}
	
	@SuppressWarnings("deprecation")
	public static int getMaxCount(Context contex){
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		// An unset maximum count also falls back to INFERV_DEFAULT, so it reads as 10 and not 0.
		return sp.getInt(SET_INFO_TABLE_MAX_SHOW_COUNT, INFERV_DEFAULT);
	}
	
	
	/**
	 *	系统规定全天推送弹屏通知的最大推送数量
	 *	@param contex
	 */
	@SuppressWarnings("deprecation")
	public static void setMaxCount(Context contex,int maxCount){
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SET_INFO_TABLE_MAX_SHOW_COUNT, maxCount);
		editor.commit();		
	}
	
	@SuppressWarnings("deprecation")
	public static int getCurrentCount(Context contex){
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		// Reads 0 until a count is stored, which lets a caller compare it with getMaxCount from a
		// fresh start.
		return sp.getInt(SET_INFO_TABLE_LAST_SHOW_COUNT, 0);
	}
	
	/**
	 * 系统当前已经推送的弹屏通知的数量
	 * @param contex
	 * @param count
	 */
	@SuppressWarnings("deprecation")
	public static void setCurrentCount(Context contex,int count){
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SET_INFO_TABLE_LAST_SHOW_COUNT, count);
		editor.commit();		
	}
	
	/**
	 * 阻断程序是否可以唤起
	 * @param contex
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean getEmbobShow(Context contex){
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		// Defaults to true, the opposite of the push flag, so embob-show is allowed until it is
		// set to false.
		return sp.getBoolean(SET_INFO_TABLE_EMBOB_SHOW, true);		
	}
	
	/**
	 * 阻断程序是否可以唤起
	 * @param contex
	 * @param isShow
	 */
	@SuppressWarnings("deprecation")
	public static void setEmbobShow(Context contex,boolean isShow){
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SET_INFO_TABLE_EMBOB_SHOW, isShow);
		editor.commit();		
	}
	

	/**
	 * 上一次应用分发的数组脚标
	 * @param contex
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getLashNotificationIndex(Context contex){
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		// Starts at 0 when no index has been stored.
		return sp.getInt(LASH_PUSH_NOTIFICATION_INDEX, 0);
	}
	
	/**
	 * 上一次应用分发的数组脚标
	 * @param contex
	 * @param index
	 */
	@SuppressWarnings("deprecation")
	public static void setLashNotificationIndex(Context contex,int index){
		SharedPreferences sp = contex.getSharedPreferences(NOTIFICATION_SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(LASH_PUSH_NOTIFICATION_INDEX, index);
		editor.commit();		
	}
}
