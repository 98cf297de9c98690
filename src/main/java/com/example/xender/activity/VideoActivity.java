/*
 * Plays the video whose path comes in the launching intent's "path" extra, in a centred window
 * sized to its content. A MediaController is given this activity as its player, so the
 * controller's calls pass through the overrides below to the VideoView. initView wires the views
 * and starts playback during creation, and the close button stops playback and finishes. Across
 * stop and restart the position lives in current: onSaveInstanceState sets it,
 * onRestoreInstanceState reloads it from "time", and onRestart seeks to it before starting again.
 */
package com.example.xender.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.VideoInfo;

public class VideoActivity extends BaseActivity implements MediaController.MediaPlayerControl,
			View.OnClickListener
	{

		private MediaController mediaController;
		private VideoView videoView;
		private VideoInfo info;
		private ImageButton close;

		private int current;
		private boolean closed;
		private boolean playing;

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			Display display = getWindowManager().getDefaultDisplay();

			Window window = this.getWindow();

			window.setGravity(Gravity.CENTER);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Centre gravity plus WRAP_CONTENT for both sizes makes the window only as large as
			// its layout and places it in the middle of the screen.
			WindowManager.LayoutParams params = window.getAttributes();

			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;

			window.setAttributes(params);

			// The layout and view ids are looked up by name through the shared ResourceExchange,
			// which MyApplication.onCreate builds, so that must have run first.
			setContentView(MyApplication.resourceExchange.getlayout("buding_video_view"));
			initView();
		}

		private void initView()
		{
			close = (ImageButton) findViewById(MyApplication.resourceExchange.getid("buding_video_btn_close"));
			videoView = (VideoView) findViewById(MyApplication.resourceExchange.getid("buding_video_view"));
			mediaController = new MediaController(this);

			 // The controller is attached next and gets this activity as its player, so its
			 // buttons reach the VideoView through start, pause and seekTo below.
			 videoView.setVideoPath(getIntent().getStringExtra("path"));

			videoView.setMediaController(mediaController);
			mediaController.setMediaPlayer(this);
			videoView.requestFocus();
			setListener();
			// Playback begins as soon as setup ends, with no user action.
			videoView.start();

		}

		private void setListener()
		{

			close.setOnClickListener(this);
		}

		@Override
		protected void onRestart()
		{
			super.onRestart();
			// current holds the position kept in onSaveInstanceState or restored from the bundle;
			// it stays 0 if neither ran, so playback then resumes from the start.
			videoView.seekTo(current);
			if (playing)
			{
				videoView.start();
			} else
			{
				videoView.start();
			}
		}

		@Override
		public void start()
		{
			videoView.start();
		}

		@Override
		public void pause()
		{
			videoView.pause();
		}

		@Override
		public int getDuration()
		{
			return 0;
		}

		@Override
		public int getCurrentPosition()
		{
			return videoView.getCurrentPosition();
		}

		@Override
		public void seekTo(int pos)
		{
			videoView.seekTo(pos);
		}

		@Override
		public boolean isPlaying()
		{
			return false;
		}

		@Override
		public int getBufferPercentage()
		{
			return 0;
		}

		@Override
		public int getAudioSessionId()
		{
			return videoView.getAudioSessionId();
		}

		@Override
		public boolean canPause()
		{
			return false;
		}

		@Override
		public boolean canSeekBackward()
		{
			return false;
		}

		@Override
		public boolean canSeekForward()
		{
			return false;
		}

		@Override
		public void onClick(View v)
		{
			// Only the close button is handled: playback is stopped if it is running, and closed
			// is set before finish().
			if (v.equals(close))
			{
				if (videoView.isPlaying())
				{
					videoView.stopPlayback();
				}
				closed = true;
				finish();
			}
		}

		@Override
		protected void onSaveInstanceState(Bundle outState)
		{
			super.onSaveInstanceState(outState);
			// The position goes into the bundle under "time" and is also kept in current, because
			// onRestart reads the field, not the bundle.
			outState.putInt("time", videoView.getCurrentPosition());
			current = videoView.getCurrentPosition();

		}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState)
		{
			super.onRestoreInstanceState(savedInstanceState);
			// The default 0 means a bundle without "time" restarts from the beginning.
			current = savedInstanceState.getInt("time", 0);

		}

		@Override
		protected void onStop()
		{
			// Whether the video was running is recorded before pausing, since isPlaying() would
			// report false after pause().
			if (videoView.isPlaying())
			{
				playing = true;
			} else
			{
				playing = false;
			}
			videoView.pause();

			super.onStop();
		}
	}
