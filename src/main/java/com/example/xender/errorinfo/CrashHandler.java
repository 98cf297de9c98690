package com.example.xender.errorinfo;

import android.content.Context;

import com.talvifen.media.manager.integrate.runninginfo.ExceptionManager;

/**
 * Handles exceptions no thread caught: the exception goes into the exception store of
 * ExceptionManager, then the handler that was installed before (the system one) gets it as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) // a second init must not chain to itself
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Errors such as OutOfMemoryError are not stored; the store takes Exceptions only.
		if (ex instanceof Exception) {
			try {
				new ExceptionManager().saveException(mContext, CrashHandler.class, (Exception) ex);
			} catch (Throwable t) {
			}
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
