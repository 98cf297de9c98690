/*
 * Stores app settings in the private SharedPreferences file "sharesetting". The guide flag reads
 * true until close_share_guide stores false.
 */
package com.example.xender.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.xender.activity.base.MyApplication;

/***项目的配置文件**/
public class SettingValue {

	public static final String SHARE_PHONE_SETTING = "sharesetting";
	private static final String SHARE_GUIDE = "SHARE_GUIDE";
	public static final int WELCOME_DELAY_TIME = 3000; // 3s
	
	public static SharedPreferences getSp(){
		return MyApplication.context.getSharedPreferences(SHARE_PHONE_SETTING,
				Context.MODE_PRIVATE);
	}
	
	/** 关闭指导页 **/ 
	public static void close_share_guide(){
		// Writes only while the flag is still true; commit saves synchronously before returning.
		if(isShowGuide()){
			SharedPreferences sp = getSp();
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean(SHARE_GUIDE, false);
			ed.commit();
		}
	}
	
	/** 判断是否需要显示引导页 **/ 
	public static boolean isShowGuide(){
		SharedPreferences sp = getSp();
		return sp.getBoolean(SHARE_GUIDE, true);
	}
}
