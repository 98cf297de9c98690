package app.android.elfplayer;

// Player controls that MusicService exposes to MusicView through its binder.
interface IServicePlayer {
	void play();
	void pause();
	void stop();
	int getDuration();
	boolean setLoop(boolean loop);
	int getCurrentPosition();
	void seekTo(int current);
}
