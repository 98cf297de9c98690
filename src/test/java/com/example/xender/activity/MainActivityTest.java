/*
 * Builds MainActivity before every test with the real tab classes from RealTabHost, so the tab bar
 * exists and each tab's activity is started by the real framework. Tests then act either through
 * main or on a tab activity built on its own. They check fragments, the dialogs recorded by
 * ShadowDialog, and whether main and the process end.
 */
package com.example.xender.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.xender.RealTabHost;
import com.gfive.xender.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: the main screen's tabs, the home tab's home/history switch and leaving the app from the back key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.Host.class, RealTabHost.Spec.class, RealTabHost.Group.class, RealTabHost.Tabs.class,
		RealTabHost.NoSdkSandbox.class})
public class MainActivityTest {

	private MainActivity main;

	@Before
	public void setUp() {
		// 1000 blocks with 400 free and 400 available, on both storage and the data directory,
		// registered before the main screen is built.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		// setup() runs the activity through resume, so the TabHost has already started its current
		// tab.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when the latest dialog is no longer showing; if no dialog was ever shown,
		// getLatestDialog gives null and this throws.
		return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.buding_tv_dialog_msg)).getText().toString() : null;
	}

	@Test
	public void theMainScreenOpensOnHomeWithSortAtIndexZeroAndSettingsLast() {
		TabHost tabs = main.tabHost;
		assertEquals(MainActivity.INDEX_HOME_PHONE, tabs.getCurrentTab());
		assertEquals(MainHomeActivity.class, main.getCurrentActivity().getClass());
		assertEquals(3, tabs.getTabWidget().getTabCount());
		Class<?>[] screens = {MainSortActivity.class, MainHomeActivity.class, MainSettingActivity.class};
		int[] labels = {R.string.buding_tab_sort, R.string.buding_tab_home, R.string.buding_tab_setting};
		for (int i = 0; i < 3; i++) {
			View indicator = tabs.getTabWidget().getChildTabViewAt(i);
			assertEquals(main.getString(labels[i]), ((TextView) indicator.findViewById(android.R.id.title)).getText().toString());
			// Clicking each indicator from 0 to 2 must select that index and start the matching
			// activity from the screens array.
			indicator.performClick();
			assertEquals(i, tabs.getCurrentTab());
			assertEquals(screens[i], main.getCurrentActivity().getClass());
		}
	}

	@Test
	public void theHomeTabSwitchesToHistoryAndBackReturnsHomeThenAsksToExit() {
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		// Tapping the history row switches the home tab from its home fragment to its history
		// fragment.
		home.mainHomeFragment.getView().findViewById(R.id.buding_main_homepager_history_rl).performClick();
		// Fragment changes are committed through the main looper, so it is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.mainHomeFragment.isHidden());
		assertFalse(home.mainHistoryFragment.isHidden());
		// The first back goes from history to home without leaving the app.
		back(home);
		assertFalse(home.mainHomeFragment.isHidden());
		assertTrue(home.mainHistoryFragment.isHidden());
		// A second back on the home view asks whether to exit.
		back(home);
		assertEquals(main.getString(R.string.buding_are_you_sure_to_break), dialogText());
	}

	@Test
	public void backOnTheSortTabAsksToExitAndYesEndsTheApp() {
		MainSortActivity sort = Robolectric.buildActivity(MainSortActivity.class).setup().get();
		back(sort);
		assertEquals(main.getString(R.string.buding_are_you_sure_to_break), dialogText());
		// Yes finishes the tab and the main screen built in setUp, and kills the process.
		ShadowDialog.getLatestDialog().findViewById(R.id.buding_btn_dialog_yes).performClick();
		assertTrue(main.isFinishing());
		assertTrue(sort.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** The tabs keep the back key but leave the others (volume) to the system. */
	@Test
	public void theTabsLeaveTheVolumeKeysToTheSystem() {
		Class<?>[] tabs = {MainSortActivity.class, MainHomeActivity.class, MainSettingActivity.class};
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		for (Class<?> tab : tabs) {
			Activity screen = Robolectric.buildActivity(tab.asSubclass(Activity.class)).setup().get();
			// onKeyDown answers false, so the volume key is passed on to the system.
			assertFalse(tab.getSimpleName(), screen.onKeyDown(volume.getKeyCode(), volume));
		}
	}

	/**
	 * A tab made again (rotation) keeps the fragments its manager brings back, still wired to it; a
	 * second sort tab opened while one shows gets its own.
	 */
	@Test
	public void recreatedTabsHoldTheirFragmentsOnce() {
		ActivityController<MainSortActivity> sort = Robolectric.buildActivity(MainSortActivity.class).setup();
		// Built while the first sort tab is up, it must get its own fragment rather than share the
		// first one's.
		Activity secondSort = Robolectric.buildActivity(MainSortActivity.class).setup().get();
		ActivityController<MainHomeActivity> home = Robolectric.buildActivity(MainHomeActivity.class).setup();
		ActivityController<MainSettingActivity> settings = Robolectric.buildActivity(MainSettingActivity.class).setup();
		// recreate() destroys each activity and builds it again from its saved state, so its
		// fragment manager restores the fragments it held.
		sort.recreate();
		home.recreate();
		settings.recreate();
		assertEquals(1, children(sort.get(), R.id.buding_mainsort_fragment_content));
		assertEquals(1, children(secondSort, R.id.buding_mainsort_fragment_content));
		// The home tab holds two fragments, home and history, both restored; the other tabs hold
		// one each.
		assertEquals(2, children(home.get(), R.id.buding_mainhome_fragment_content));
		assertEquals(1, children(settings.get(), R.id.buding_mainsetting_fragment_content));
		// The restored home fragment is still wired to its tab: its history row still switches the
		// view.
		home.get().mainHomeFragment.getView().findViewById(R.id.buding_main_homepager_history_rl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.get().mainHistoryFragment.isHidden());
	}

	private static int children(Activity tab, int content) {
		return ((ViewGroup) tab.findViewById(content)).getChildCount();
	}
}
