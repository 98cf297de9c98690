/*
 * Opens the invite dialog from the home screen and from settings, and checks the intent each of
 * the five grid entries starts. Position 0 starts MyHttpServerActivity, 1 an SMS compose, 2
 * CaptureActivity, 3 a send to one app package, and 4 an e-mail; all of them carry the invite
 * text. openFrom builds MainActivity, then the chosen tab, clicks its invite view and discards any
 * activity starts recorded so far. That way choose returns only the start caused by the item tap.
 */
package com.example.xender.dialog;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.MainHomeActivity;
import com.example.xender.activity.MainSettingActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.net.wifi.MyHttpServerActivity;
import com.example.xender.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J24: the invite dialog from the home screen and settings, and what each of its five targets starts. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void storage() {
		// The home and settings screens show the storage use and divide by its total.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
	}

	private ShareDialog openFrom(Class<? extends android.app.Activity> tab, String button) {
		Robolectric.buildActivity(MainActivity.class).setup();
		android.app.Activity activity = Robolectric.buildActivity(tab).setup().get();
		activity.findViewById(MyApplication.resourceExchange.getid(button)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Setting up the activities may record starts of its own. Clearing them means
		// getNextStartedActivity in choose sees only the intent from the grid tap.
		shadowOf(app).clearNextStartedActivities();
		return (ShareDialog) ShadowDialog.getLatestDialog();
	}

	private Intent choose(ShareDialog dialog, int position) {
		GridView grid = (GridView) dialog.findViewById(MyApplication.resourceExchange.getid("buding_share_dialog_grid"));
		// The grid's laid-out child at that position is passed as the clicked view. Position and
		// id are the same number.
		grid.performItemClick(grid.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the tap started nothing, which is what the missing-app case below
		// relies on.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void homeInviteOpensEachTarget() {
		ShareDialog dialog = openFrom(MainHomeActivity.class, "buding_main_homepager_invite_rl");
		String text = app.getString(MyApplication.resourceExchange.getstring("buding_share_invite_text"));

		GridView grid = (GridView) dialog.findViewById(MyApplication.resourceExchange.getid("buding_share_dialog_grid"));
		// The label is read from a fresh adapter view of entry 0 rather than from the grid's
		// children.
		TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(MyApplication.resourceExchange.getid("buding_share_friend_name"));
		assertEquals(app.getString(MyApplication.resourceExchange.getstring("buding_share_wifi_title")), first.getText().toString());
		assertEquals(MyHttpServerActivity.class.getName(), choose(dialog, 0).getComponent().getClassName());
		// The first target also dismisses the dialog. The later choose calls still click the same
		// grid afterwards.
		assertFalse(dialog.isShowing());
		Intent sms = choose(dialog, 1);
		// The SMS target addresses no recipient and puts the invite text in sms_body.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));
		assertEquals(CaptureActivity.class.getName(), choose(dialog, 2).getComponent().getClassName());
		Intent qzone = choose(dialog, 3);
		assertEquals(Intent.ACTION_SEND, qzone.getAction());
		assertEquals("com.qzone", qzone.getPackage());
		assertEquals(text, qzone.getStringExtra(Intent.EXTRA_TEXT));
		Intent mail = choose(dialog, 4);
		assertEquals("mailto:", mail.getDataString());
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Settings opens the same dialog; a target whose app is missing shows a toast instead of crashing. */
	@Test
	public void settingsInviteWithoutQzoneShowsToast() {
		ShareDialog dialog = openFrom(MainSettingActivity.class, "buding_setting_layout_addfriend");
		// With checkActivities(true), starting an intent that no activity resolves throws instead
		// of being recorded. The app must therefore catch that failure and show the no-app toast,
		// and nothing appears as started.
		shadowOf(app).checkActivities(true);
		assertNull(choose(dialog, 3));
		assertEquals(app.getString(MyApplication.resourceExchange.getstring("buding_share_no_app")), ShadowToast.getTextOfLatestToast());
	}
}
