/*
 * Drives the player bar in MainSortActivity against a MusicService built by Robolectric. Its
 * binder is registered for bindService, so the screen gets it directly. Starts of the service are
 * not delivered on their own: deliverStart takes the next started intent, calls onStartCommand
 * with it and runs the main looper. ShadowMediaPlayer is given media info for each file, so the
 * player can open them with known lengths. The first test goes through play, pause and resume,
 * seek, next, previous and share. The second checks that the bar is hidden when there is no music.
 */
package com.example.xender.view;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.xender.PhoneContent;
import com.example.xender.activity.MainSortActivity;
import com.example.xender.service.MusicService;
import com.gfive.xender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: the music list's player bar drives MusicService through its IServicePlayer binder. */
@RunWith(RobolectricTestRunner.class)
public class MusicViewTest {

	private Application app;
	private MusicService service;

	/** Hands the next start of MusicService to the service, as the system does, before the main looper runs on; returns its path. */
	private String deliverStart() {
		// Takes only the oldest queued start, so any earlier unrelated start would fail the class
		// check; this is why the test clears started services first.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MusicService.class.getName(), start.getComponent().getClassName());
		service.onStartCommand(start, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return start.getStringExtra("path");
	}

	private ShadowMediaPlayer.State state() {
		// mPlayer is a static field of MusicService; its shadow reports the player's state.
		return shadowOf(MusicService.mPlayer).getState();
	}

	@Test
	public void playsPausesSeeksSkipsAndShares() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices(); // the app's own start (BootService) is not this job's
		PhoneContent phone = new PhoneContent();
		File a = phone.music("Music/a.mp3", "Singer A", 185000);
		File b = phone.music("Music/b.mp3", "Singer B", 200000);
		// ShadowMediaPlayer needs media info for every source it is asked to open; the lengths
		// 185000 and 200000 ms match what PhoneContent records for each file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getPath()), new ShadowMediaPlayer.MediaInfo(185000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b.getPath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
		service = Robolectric.buildService(MusicService.class).create().get();
		// Any bindService call for MusicService now gets this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
		phone.load();
		Activity sort = Robolectric.buildActivity(MainSortActivity.class).setup().get();
		ListView list = sort.findViewById(R.id.buding_music_lvScanning);

		// Tapping the first row opens a dialog, and its look button starts the service for that
		// track.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.buding_dialog_look).performClick();
		assertEquals(a.getPath(), deliverStart());
		assertEquals(ShadowMediaPlayer.State.STARTED, state());
		assertEquals("a.mp3", ((TextView) sort.findViewById(R.id.buding_sort_mus_name_isplay)).getText().toString());
		assertEquals("Singer A", ((TextView) sort.findViewById(R.id.buding_sort_mus_peo_isplay)).getText().toString());
		// 185000 ms is 185 s, which is 3 min 5 s and shows as "03:05".
		assertEquals("03:05", ((TextView) sort.findViewById(R.id.buding_sort_mus_time_isplay)).getText().toString());
		// The refresh loop moves the seek bar once a second and leaves the looper idle between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		SeekBar bar = sort.findViewById(R.id.buding_sort_mus_status);
		// The bar's maximum is the track length in milliseconds.
		assertEquals(185000, bar.getMax());

		sort.findViewById(R.id.buding_sort_mus_pause).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, state());
		sort.findViewById(R.id.buding_sort_mus_pause).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, state());
		// setProgress alone does not seek; calling onStopTrackingTouch stands for the user letting
		// go, which sends the position to the player.
		bar.setProgress(60000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		// At least 60000, because the player keeps moving once it resumes from the seek point.
		assertTrue(MusicService.mPlayer.getCurrentPosition() >= 60000);

		assertEquals(app.getString(R.string.buding_music_next), sort.findViewById(R.id.buding_sort_mus_next).getContentDescription().toString());
		sort.findViewById(R.id.buding_sort_mus_next).performClick();
		// Next from a gives b; previous from b then gives a again, and each one goes through a new
		// start of the service.
		assertEquals(b.getPath(), deliverStart());
		assertEquals("b.mp3", ((TextView) sort.findViewById(R.id.buding_sort_mus_name_isplay)).getText().toString());
		sort.findViewById(R.id.buding_sort_mus_pre).performClick();
		assertEquals(a.getPath(), deliverStart());

		sort.findViewById(R.id.buding_sort_mus_share).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The share is wrapped in a chooser, so the SEND intent is read from its EXTRA_INTENT and
		// carries the playing file as its stream.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(a), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void noMusicShowsNoPlayerBar() throws Exception {
		new PhoneContent().load();
		Activity sort = Robolectric.buildActivity(MainSortActivity.class).setup().get();
		// With no track to play, next, previous and share have nothing to index.
		assertEquals(View.GONE, sort.findViewById(R.id.buding_sort_mus_isplay).getVisibility());
	}
}
