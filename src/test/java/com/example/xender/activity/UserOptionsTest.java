/*
 * Walks each row of UserOptions in one test and checks what it produces: a started screen, a
 * toast, a dialog, or finishing. The update row has no server here, so the test polls the newest
 * AlertDialog's title until the timeout message appears, idling the main looper between checks.
 */
package com.example.xender.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.example.xender.dialog.GuideDialog;
import com.gfive.xender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17: the rows of the settings screen (UserOptions): check update, storage, feedback, about and
 * back (the lock rows are in AppLockTest).
 */
@RunWith(RobolectricTestRunner.class)
public class UserOptionsTest {

	@Test
	public void settingsScreenRowsOpenTheirScreensAndDialogs() throws Exception {
		UserOptions options = Robolectric.buildActivity(UserOptions.class).setup().get();

		options.findViewById(R.id.buding_setting_layout_message).performClick();
		// The feedback row starts FeedbackActivity, read from this activity's started-intent
		// queue.
		assertEquals(FeedbackActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());

		options.findViewById(R.id.buding_setting_layout_storage).performClick();
		// The storage row only shows this toast.
		assertEquals("This feature is not available yet", ShadowToast.getTextOfLatestToast());

		options.findViewById(R.id.buding_setting_layout_about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		// About shows a GuideDialog rather than starting a screen.
		assertTrue(about instanceof GuideDialog && about.isShowing());

		options.findViewById(R.id.buding_setting_layout_update).performClick();
		Dialog checking = ShadowDialog.getLatestDialog();
		assertTrue(checking instanceof ProgressDialog && checking.isShowing());
		// No update server answers here: the check ends in the screen's 30 s watchdog, which
		// reports the connection timeout (not "no update").
		String timeout = options.getString(R.string.buding_setting_connection_timeout);
		// This polls up to 400 × 100 ms = 40 s, which is longer than the watchdog's 30 s. Idling
		// the looper lets the watchdog's posted alert appear.
		for (int i = 0; i < 400 && !timeout.equals(alertTitle()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// By the time the timeout alert shows, the progress dialog has been dismissed.
		assertTrue(!checking.isShowing());
		assertEquals(timeout, alertTitle());

		options.findViewById(R.id.buding_setting_btn_back).performClick();
		assertTrue(options.isFinishing());
	}

	private static String alertTitle() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// It returns null while no alert exists, so the loop above keeps waiting. String.valueOf
		// turns the CharSequence title into text.
		return alert == null ? null : String.valueOf(shadowOf(alert).getTitle());
	}
}
