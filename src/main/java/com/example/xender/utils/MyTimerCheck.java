/*
 * Drives the check loop by reposting one Runnable on a main-looper Handler; start resets the count
 * and the flag, and exit stops the loop.
 */
package com.example.xender.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doTimerCheckWork once per period on the main thread, first at once. If exit() has not been
 * called after times checks, doTimeOutWork runs one period later. Both run on the main thread,
 * so they may touch views and show dialogs.
 */
public abstract class MyTimerCheck {

	private int mCount = 0;
	private int mTimeOutCount = 1;
	private int mSleepTime = 1000;
	private boolean mExitFlag = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mTask = new Runnable() {
		@Override
		public void run() {
			if (mExitFlag) {
				return;
			}
			// With times 3, checks run at 0, one and two periods, and doTimeOutWork runs at three
			// periods.
			if (mCount < mTimeOutCount) {
				mCount++;
				doTimerCheckWork();
				// A check may call exit itself; this test keeps the task from being posted again.
				if (!mExitFlag) {
					mHandler.postDelayed(this, mSleepTime);
				}
			} else {
				// Nothing is reposted here, so the loop ends after the timeout work.
				doTimeOutWork();
			}
		}
	};

	/** 每个周期执行一次的检查 **/
	public abstract void doTimerCheckWork();

	/** 超时后执行 **/
	public abstract void doTimeOutWork();

	/** 停止检查，之后不再调用任何回调 **/
	public void exit() {
		mExitFlag = true;
		// Drops a run that is already queued; the flag covers a run that is in progress.
		mHandler.removeCallbacks(mTask);
	}

	/**
	 * @param times 超时前检查的次数
	 * @param sleepTime 周期(ms)
	 */
	public void start(int times, int sleepTime) {
		mTimeOutCount = times;
		mSleepTime = sleepTime;
		mCount = 0;
		mExitFlag = false;
		mHandler.post(mTask);
	}
}
