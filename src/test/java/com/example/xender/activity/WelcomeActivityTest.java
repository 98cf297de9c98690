/*
 * Follows a shared file from the splash screen to the send on the home screen. share() sends
 * ACTION_SEND to WelcomeActivity and returns the intent it starts. The first run goes to
 * GuideActivity without a path, and later runs go to MainActivity with intentFilePath.
 * MainActivity and MainHomeActivity then pass that path into the static MainHomeFragment.info and
 * show a prompt. Static state (Constant.SEND_ONCLICK, MainHomeFragment.info) lasts across tests,
 * so it is reset around them.
 */
package com.example.xender.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.example.xender.PhoneContent;
import com.example.xender.fragment.MainHomeFragment;
import com.example.xender.utils.Constant;
import com.gfive.xender.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.example.xender.StartSteps.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J2: a file shared into the app (ACTION_SEND), on a phone that has photos, reaches the main screen, which hands it to the home screen's send. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@After
	public void tearDown() {
		// The static flag outlives the test, so it is cleared and one test's share cannot change
		// the next.
		Constant.SEND_ONCLICK = false;
	}

	/**
	 * A file becomes an EXTRA_STREAM file URI, and null sends only EXTRA_TEXT. The result is what
	 * the splash screen started within 6000 ms, or null.
	 */
	private static Intent share(File file) throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND);
		if (file != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else {
			send.putExtra(Intent.EXTRA_TEXT, "just text");
		}
		Robolectric.buildActivity(WelcomeActivity.class, send).setup();
		return nextStarted(6000);
	}

	@Test
	public void aSharedFileGoesThroughTheGuideOnceThenToTheMainScreenAndItsSend() throws Exception {
		PhoneContent phone = new PhoneContent();
		phone.photo("DCIM/a.jpg");
		phone.photo("DCIM/b.jpg");
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "song.mp3");
		// An empty file is enough: the path only has to exist.
		new FileOutputStream(file).close();
		Intent first = share(file);
		assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());
		assertNull(first.getStringExtra("intentFilePath"));
		// The same file is shared again. The first share has used up the first-run guide, so this
		// one reaches the main screen with the path.
		Intent main = share(file);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(file.getPath(), main.getStringExtra("intentFilePath"));

		// MainActivity is only created and started. It is resumed after MainHomeActivity is set
		// up, and the handoff is checked after that resume.
		ActivityController<MainActivity> tabs = Robolectric.buildActivity(MainActivity.class, main).create().start();
		Robolectric.buildActivity(MainHomeActivity.class).setup();
		tabs.resume();
		assertEquals(file.getPath(), MainHomeFragment.info.getPath());
		Dialog connectFirst = ShadowDialog.getLatestDialog();
		// With no friend connected, the send asks the user to connect first.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.buding_connect_friend_first),
				((TextView) connectFirst.findViewById(R.id.buding_tv_dialog_msg)).getText().toString());
	}

	@Test
	public void aTextOnlyShareOpensTheMainScreenWithNoSendPrompt() throws Exception {
		new PhoneContent();
		// An earlier test may have left a path in this static field.
		MainHomeFragment.info = null;
		// The first share only consumes the first-run guide.
		share(null);
		Intent main = share(null);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		ActivityController<MainActivity> tabs = Robolectric.buildActivity(MainActivity.class, main).create().start();
		Robolectric.buildActivity(MainHomeActivity.class).setup();
		tabs.resume();
		assertNull(MainHomeFragment.info);
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Back on the splash screen (or its recreation) ends it: its timer opens no screen afterwards. */
	@Test
	public void theSplashScreenLeftBeforeItsTimerOpensNothing() throws Exception {
		new PhoneContent();
		// The splash screen runs through to destroy, then the test waits 4500 ms. A null means no
		// screen was started after it ended.
		Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy();
		assertNull(nextStarted(4500));
	}
}
