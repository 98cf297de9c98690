/*
 * A single Runnable reposts itself every mDuration ms on the main looper. isRunning is the only
 * stop signal, and it is checked at the start of each frame, so a frame still queued when stopAnim
 * runs does nothing.
 */
package com.example.xender.bean;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Frame animation on an ImageView: shows the given drawables one after another, each for the
 * given time in milliseconds, looping until stopped. Frames are set on the main thread, so start
 * and stop may be called from any thread.
 */
public class SceneAnimation {
	private ImageView mImageView;
	private int[] mFrameRess;
	private int mDuration;
	private int mIndex = 0;
	private volatile boolean isRunning = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mFrameTask = new Runnable() {
		@Override
		public void run() {
			if (!isRunning) {
				return;
			}
			mImageView.setImageResource(mFrameRess[mIndex]);
			// Wraps to 0 after the last frame; with 3 frames the index runs 0, 1, 2, 0.
			mIndex = (mIndex + 1) % mFrameRess.length;
			mHandler.postDelayed(this, mDuration);
		}
	};

	/**
	 * frameRess must not be empty, because a length of 0 makes the modulo in the frame task divide
	 * by zero.
	 */
	public SceneAnimation(ImageView imageView, int[] frameRess, int duration) {
		this.mImageView = imageView;
		this.mFrameRess = frameRess;
		this.mDuration = duration;
	}

	/**
	 * Starts from the first frame. A running animation is left as it is.
	 */
	public void startAnim() {
		if (isRunning) {
			return;
		}
		isRunning = true;
		mIndex = 0;
		// Drops any frame still queued from an earlier run before posting the first frame.
		mHandler.removeCallbacks(mFrameTask);
		mHandler.post(mFrameTask);
	}

	/**
	 * Stops the loop and holds frame index (0 is the first frame).
	 */
	public void stopAnim(final int index) {
		isRunning = false;
		mHandler.removeCallbacks(mFrameTask);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Skipped if startAnim ran again before this task executed, so a restart is not
				// overwritten by the held frame.
				if (!isRunning) {
					// index must lie between 0 and frameRess.length - 1.
					mImageView.setImageResource(mFrameRess[index]);
				}
			}
		});
	}
}
