/*
 * Wraps android.util.Log behind a compile-time debug switch and writes strings to files. With
 * isDebug false, the lowercase e, w, i and d calls do nothing, while E always logs at error level.
 */
package com.example.xender.utils;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

public class Mlog {
	
	private static final boolean isDebug = false;
	
	public static void e(final String TAG, final String msg){
		if(isDebug){
			Log.e(TAG, msg);
		}
	}
	
	public static void w(final String TAG, final String msg){
		if(isDebug){
			Log.w(TAG, msg);
		}
	}
	
	public static void i(final String TAG, final String msg){
		if(isDebug){
			Log.i(TAG, msg);
		}
	}
	
	public static void d(final String TAG, final String msg){
		if(isDebug){
			Log.d(TAG, msg);
		}
	}
	
	public static void E(final String TAG, final String msg){
		Log.e(TAG, msg);
	}

	/**
	 * Writes sData to sPath, appending when mode is true and replacing the file when it is false.
	 * As a static synchronized method it locks on the Mlog class, so it never overlaps saveFile;
	 * an IOException is printed, not thrown.
	 */
	public static synchronized void saveLog(String sData, String sPath,
			boolean mode) {
		try {
			FileWriter fWriter = new FileWriter(sPath, mode);
			if (fWriter != null) {
				fWriter.write(sData);
				fWriter.flush();
				fWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Behaves exactly like saveLog and shares its class lock.
	 */
	public static synchronized void saveFile(String sData, String sPath,
			boolean mode) {
		try {
			FileWriter fWriter = new FileWriter(sPath, mode);
			if (fWriter != null) {
				fWriter.write(sData);
				fWriter.flush();
				fWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
