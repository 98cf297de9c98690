/*
 * Puts one video on the fake phone with PhoneContent and picks it in MainSortActivity's video
 * list, using the tap and dialog helpers of SortHomeFragmentTest. The test then builds
 * VideoActivity from the intent that the pick started and reads its player state through
 * ShadowVideoView.
 */
package com.example.xender.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import com.example.xender.PhoneContent;
import com.example.xender.fragment.SortHomeFragmentTest;
import com.gfive.xender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: a video picked in the sort tab plays in VideoActivity; close stops it. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	@Test
	public void aPickedVideoPlaysAndCloseEndsIt() throws Exception {
		PhoneContent phone = new PhoneContent();
		File clip = phone.video("Movies/clip.mp4");
		// The clip is added before load() and before the sort screen is built, so the list shows
		// it at position 0.
		phone.load();
		Activity sort = Robolectric.buildActivity(MainSortActivity.class).setup().get();
		ListView videos = sort.findViewById(R.id.buding_video_lvScanning);
		SortHomeFragmentTest.tap(videos, 0);
		SortHomeFragmentTest.dialogClick(R.id.buding_dialog_look);

		// The play intent is read from the application's started-activity queue, not the sort
		// activity's.
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		// The player is built with that intent, so it receives the clip it was asked to play.
		Activity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
		VideoView view = player.findViewById(R.id.buding_video_view);
		assertEquals(clip.getPath(), shadowOf(view).getVideoPath());
		// Playback has already started by the end of setup.
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

		player.findViewById(R.id.buding_video_btn_close).performClick();
		assertTrue(player.isFinishing());
		// Close both finishes the screen and stops the video.
		assertEquals(ShadowVideoView.STOP, shadowOf(view).getCurrentVideoState());
	}
}
