/*
 * Checks where the launcher's terms screen sends the user. Each test builds fresh
 * MainWelcomeActivity instances with launch() and reads the screen each one starts through
 * StartSteps.nextStarted, which waits for the next started intent up to a timeout. The preference
 * files persist between launches in one test, so a second launch sees what the first one stored.
 * The last test uses the launch only to trigger the application's start work before it queries
 * MyApplication.resourceExchange.
 */
package com.example.xender.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.example.xender.activity.base.MyApplication;
import com.gfive.xender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.example.xender.StartSteps.nextStarted;
import static com.example.xender.StartSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1: the launcher's terms screen and the routing by MyApplication.checkPWD(). */
@RunWith(RobolectricTestRunner.class)
public class MainWelcomeActivityTest {

	private static MainWelcomeActivity launch() {
		// setup() runs create, start and resume, so the view lookups below find the inflated
		// layout. The preferences an earlier instance wrote in the same test are not reset between
		// calls.
		return Robolectric.buildActivity(MainWelcomeActivity.class).setup().get();
	}

	@Test
	public void agreeWithTheBoxTickedLeadsAFirstRunToTheGuideAndHidesTheTermsNextTime() throws Exception {
		MainWelcomeActivity terms = launch();
		((CheckBox) terms.findViewById(R.id.checkbox)).setChecked(true);
		// The box is ticked before agree. That is the only difference from the second test, where
		// the terms come back on the next launch.
		terms.findViewById(R.id.btn_agree).performClick();
		// The next screen is not started synchronously by the click, so this waits up to 6000 ms
		// for it.
		Intent next = nextStarted(6000);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(until(terms::isFinishing, 2000));
		// A second launch in the same test has no agree button, so the terms layout is not shown
		// once they were accepted with the box ticked.
		assertNull(launch().findViewById(R.id.btn_agree));
	}

	@Test
	public void agreeWithoutTheBoxShowsTheTermsAgainAndRefuseCloses() throws Exception {
		MainWelcomeActivity terms = launch();
		terms.findViewById(R.id.btn_agree).performClick();
		// Agreeing without the box still moves on. Only the non-null intent is checked here, not
		// which screen it is.
		assertNotNull(nextStarted(6000));
		MainWelcomeActivity again = launch();
		View refuse = again.findViewById(R.id.btn_refuse);
		assertNotNull(refuse);
		refuse.performClick();
		// Refuse only finishes the screen: the 1500 ms wait below sees no started intent.
		assertTrue(again.isFinishing());
		assertNull(nextStarted(1500));
	}

	@Test
	public void aLockedAppOpensTheUnlockScreenAndAnUnlockedOneTheMainScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Both preference files are written with commit(), so the values are on disk before the
		// launch below reads them.
		app.getSharedPreferences("terms_of_service", 0).edit().putBoolean("isNeedShow", true).commit();
		app.getSharedPreferences("userInformation", 0).edit().putBoolean("isfirstrun", false)
				.putString("userPWD", "1234").putBoolean("userLock", true).commit();
		launch();
		assertEquals(PassWordActivity.class.getName(), nextStarted(6000).getComponent().getClassName());
		// Only userLock changes between the two launches, so the different target comes from the
		// lock flag alone.
		app.getSharedPreferences("userInformation", 0).edit().putBoolean("userLock", false).commit();
		launch();
		assertEquals(MainActivity.class.getName(), nextStarted(6000).getComponent().getClassName());
	}

	/** The start's resource lookup by name finds dimensions too. */
	@Test
	public void theResourceLookupFindsADimension() {
		launch();
		// The id looked up by name must equal the generated R constant for the same dimension.
		assertEquals(R.dimen.buding_margin_dip_twenty_five, MyApplication.resourceExchange.getdimens("buding_margin_dip_twenty_five"));
	}
}
