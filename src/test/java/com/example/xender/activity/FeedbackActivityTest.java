/*
 * Each test builds FeedbackActivity, types into the content field, taps send through submit() and
 * then reads the outcome from Robolectric's toast record. An AppServer is started on port 80 only
 * where a test needs one; it writes what it receives to feedback.txt in a temporary folder. It is
 * stopped after every test so the port is free for the next.
 */
package com.example.xender.activity;

import android.os.Looper;
import android.widget.EditText;

import com.example.xender.stub.AppServer;
import com.gfive.xender.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the feedback screen sends its text to the app's server (the stand-in on app.example:80). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Null in tests that run without a server, which is why stopServer checks it.
	 */
	private AppServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private FeedbackActivity submit(String text) throws Exception {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.buding_feedback_content)).setText(text);
		activity.findViewById(R.id.buding_btn_ok).performClick();
		return activity;
	}

	/** Idles the main looper until the screen shows a toast. */
	private String awaitToast() throws Exception {
		// Up to 200 rounds of 50 ms, about 10 seconds; if no toast ever shows, the result is null.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void feedbackIsStoredByTheServerAndThanked() throws Exception {
		File dir = tmp.newFolder();
		server = new AppServer("127.0.0.1", 80, dir);
		// The text holds % and &, which would corrupt the query unless the app encodes them.
		FeedbackActivity activity = submit("Transfer stops at 99% & restarts");
		assertEquals(activity.getString(R.string.buding_submit_success), awaitToast());
		// A successful send clears the field.
		assertEquals("", ((EditText) activity.findViewById(R.id.buding_feedback_content)).getText().toString());
		// The server keeps the query still encoded, so it is decoded before each check.
		String query = Files.readAllLines(new File(dir, "feedback.txt").toPath()).get(0);
		assertTrue(query, URLDecoder.decode(query, "UTF-8").contains("&channel=1001&contentType="));
		// Decoding gives back the exact text after content=, so % and & travelled as data and did
		// not split the query.
		assertTrue(query, URLDecoder.decode(query, "UTF-8").endsWith("&content=Transfer stops at 99% & restarts"));
	}

	@Test
	public void refusedByTheServerShowsFailureAndKeepsText() throws Exception {
		File dir = tmp.newFolder();
		// Because a folder has the file's name, the reply is a refusal rather than a network
		// error.
		new File(dir, "feedback.txt").mkdir(); // the server cannot store it
		server = new AppServer("127.0.0.1", 80, dir);
		FeedbackActivity activity = submit("hello");
		assertEquals(activity.getString(R.string.buding_submit_fail), awaitToast());
		// On failure the typed text is kept for another try.
		assertEquals("hello", ((EditText) activity.findViewById(R.id.buding_feedback_content)).getText().toString());
	}

	@Test
	public void noServerShowsNetworkError() throws Exception {
		// Nothing listens on the port, so the send fails to connect and the network error is
		// shown.
		FeedbackActivity activity = submit("hello");
		assertEquals(activity.getString(R.string.buding_notification_update_error6), awaitToast());
	}

	@Test
	public void blankTextIsRefusedWithoutSending() throws Exception {
		File dir = tmp.newFolder();
		server = new AppServer("127.0.0.1", 80, dir);
		FeedbackActivity activity = submit("   ");
		// Blank text, here three spaces, is refused at once, so the toast is read without waiting.
		assertEquals(activity.getString(R.string.buding_please_type_feedword_you_want), ShadowToast.getTextOfLatestToast());
		// 300 ms gives any background send time to reach the server; the missing file shows that
		// nothing arrived.
		Thread.sleep(300);
		assertFalse(new File(dir, "feedback.txt").exists());
	}
}
