/*
 * Robolectric test that sets up MainActivity and then MainSettingActivity, clicks each settings
 * row in turn, and checks the result through the activity's shadow. For plain rows it checks the
 * class of the next started activity. For the profile row it checks the started-for-result intent
 * and its request code. For the invite row it checks the latest shown dialog.
 */
package com.example.xender.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.MainSettingActivity;
import com.example.xender.activity.NewUserGuideActivity;
import com.example.xender.activity.SetInformationActivity;
import com.example.xender.activity.TrafficStatActivity;
import com.example.xender.activity.UserOptions;
import com.example.xender.exchange.activity.SharePhoneActivity;
import com.gfive.xender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17: each row the settings tab (SettingHomeFragment in MainSettingActivity) finds and wires opens
 * its screen or dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingHomeFragmentTest {

	@Test
	public void settingsTabRowsOpenTheirScreens() {
		// Registers StatFs figures for external storage (1000 blocks total, 400 free, 400
		// available), so any storage query made while the screens are set up gets these fixed
		// numbers.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
		Robolectric.buildActivity(MainActivity.class).setup();
		MainSettingActivity tab = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
		assertOpens(tab, R.id.buding_setting_layout_stat, TrafficStatActivity.class);
		assertOpens(tab, R.id.buding_setting_layout_guide, NewUserGuideActivity.class);
		assertOpens(tab, R.id.buding_setting_layout_option, UserOptions.class);
		assertOpens(tab, R.id.buding_setting_onekey, SharePhoneActivity.class);

		// The profile row is started for result, so it is read from the for-result queue, where
		// the request code can be compared with SettingHomeFragment.USER_SETTING_RESULT.
		tab.findViewById(R.id.buding_setting_layout_phonename).performClick();
		ShadowActivity.IntentForResult profile = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(SetInformationActivity.class.getName(), profile.intent.getComponent().getClassName());
		assertEquals(SettingHomeFragment.USER_SETTING_RESULT, profile.requestCode);

		tab.findViewById(R.id.buding_setting_layout_addfriend).performClick();
		// The main looper is idled before the latest dialog is read, so any work the click posted
		// to the main thread has run first.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog invite = ShadowDialog.getLatestDialog();
		assertNotNull(invite);
		assertTrue(invite.isShowing());
	}

	/**
	 * Clicks the row, pops the next started activity from the screen's shadow and compares class
	 * names. Each call consumes one intent, so the calls above each see their own row's intent. If
	 * the click started nothing, next is null and getComponent throws.
	 */
	static void assertOpens(Activity screen, int row, Class<?> target) {
		screen.findViewById(row).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(target.getName(), next.getComponent().getClassName());
	}
}
