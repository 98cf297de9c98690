/*
 * Plays one audio file in a loop through a static MediaPlayer and exposes remote controls for it
 * through the IServicePlayer binder. Each start command resets the player and, if the intent is
 * non-null, plays the file named by the "path" extra. Bound clients then call play, pause, stop,
 * seek and position queries on that same player until onDestroy releases it.
 */
package com.example.xender.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;

import app.android.elfplayer.IServicePlayer;

import com.example.xender.utils.Mlog;

import java.io.IOException;

public class MusicService extends Service {

	String tag = "yao";
	/**
	 * Static, so other classes can reach the player; each onCreate replaces it with a new
	 * instance.
	 */
	public static MediaPlayer mPlayer;
	public boolean isPause = false;

	@Override
	public void onCreate() {
		Mlog.e("service", "MusicService onCreate()");
		mPlayer = new MediaPlayer();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			// reset returns the player to its idle state, so a new data source can be set even
			// while a track is playing.
			mPlayer.reset();
			if (intent!=null) {
				mPlayer.setDataSource(intent.getStringExtra("path"));
				Mlog.e("service", "Service 播放的path="+intent.getStringExtra("path"));
				// prepare is synchronous and blocks the calling thread until the file is ready. IO
				// and state failures are only logged.
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setLooping(true);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return stub;
	}

	IServicePlayer.Stub stub = new IServicePlayer.Stub() {

		@Override
		public void play() throws RemoteException {
			mPlayer.start();
		}

		@Override
		public void pause() throws RemoteException {

			mPlayer.pause();
		}

		@Override
		public void stop() throws RemoteException {
			mPlayer.stop();
		}

		@Override
		public int getDuration() throws RemoteException {
			return mPlayer.getDuration();
		}

		@Override
		public boolean setLoop(boolean loop) throws RemoteException {
			return false;
		}

		@Override
		public int getCurrentPosition() throws RemoteException {
			return mPlayer.getCurrentPosition();
		}

		@Override
		public void seekTo(int current) throws RemoteException {
			mPlayer.seekTo(current);
		}

	};

	@Override
	public void onDestroy() {
		
		mPlayer.release();
		super.onDestroy();
	}
}
