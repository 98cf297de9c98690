/*
 * Drives the lock screens one step at a time. Each test seeds the userInformation preferences,
 * opens screens through open() so tearDown can end them, and types codes into PassWordActivity key
 * by key. It then checks the notices, the stored userPWD and userLock values and the next activity
 * started. setUp marks the first run as over and clears the static LOCK_FLAG, so every test starts
 * from the same point.
 */
package com.example.xender.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.xender.utils.Constant;
import com.gfive.xender.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16: the app lock. Unlock at start, set and change the code in PassWordActivity (opened from the
 * lock rows of UserOptions), SettingPWDActivity's rules, and the lock switches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

	private Application app;
	private SharedPreferences user;
	/**
	 * Holds every controller made through open(), or added by hand, so tearDown can end each one;
	 * screens built directly and not added are left running.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		user = app.getSharedPreferences("userInformation", 0);
		// Past the first run, as after the guide.
		user.edit().putBoolean("isfirstrun", false).commit();
		// Static, so it is reset here to keep a value left by another test from carrying over.
		Constant.LOCK_FLAG = false;
	}

	@After
	public void tearDown() {
		// PassWordActivity's worker thread ends once the screen is destroyed.
		for (ActivityController<?> c : opened) {
			// Each screen goes through pause, stop and destroy in that order, as a resumed
			// activity would be ended.
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the screen through create, start and resume, so its listeners are in place
		// before any typing.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Types the code one key at a time into the hidden field that feeds the four boxes. */
	private static void type(Activity pwd, String code) {
		EditText main = (EditText) pwd.findViewById(R.id.buding_setting_et_mianpwd);
		for (char ch : code.toCharArray()) {
			// append adds one character per call, so the screen handles each key as its own edit;
			// idling after each runs what that edit posted.
			main.append(String.valueOf(ch));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void lockedStartAsksForTheCodeAndRefusesAWrongOne() throws Exception {
		app.getSharedPreferences("terms_of_service", 0).edit().putBoolean("isNeedShow", true).commit();
		// A stored code with the lock on, so the start must end at PassWordActivity rather than
		// the main screen.
		user.edit().putString("userPWD", "1357").putBoolean("userLock", true).commit();
		Robolectric.buildActivity(MainWelcomeActivity.class).setup();
		Intent next = null;
		// Up to 60 rounds of 100 ms, about 6 seconds, idling the looper so any start the welcome
		// screen posts is run.
		for (int i = 0; i < 60 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
			Thread.sleep(100);
		}
		// If nothing started in time, next is null and this line throws rather than failing the
		// assertion.
		assertEquals(PassWordActivity.class.getName(), next.getComponent().getClassName());

		PassWordActivity lock = open(PassWordActivity.class, next);
		type(lock, "1234");
		assertEquals("Wrong password", text(lock, R.id.buding_setting_options_tv_notice));
		// A wrong code starts nothing and leaves the screen open for another try.
		assertNull(shadowOf(lock).getNextStartedActivity());
		assertFalse(lock.isFinishing());

		type(lock, "1357");
		// The right code opens the main screen and finishes the lock screen.
		assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
		assertTrue(lock.isFinishing());
	}

	@Test
	public void newCodeIsStoredOnlyWhenTypedTwiceAlike() {
		ActivityController<UserOptions> screen = Robolectric.buildActivity(UserOptions.class).setup();
		opened.add(screen);
		UserOptions options = screen.get();
		// The switch turns the lock on; with no code yet the modify row asks for a new one.
		options.findViewById(R.id.buding_setting_options_btn_lock).performClick();
		options.findViewById(R.id.buding_setting_options_layout_modifi).performClick();
		Intent next = shadowOf(options).getNextStartedActivity();
		// "nopwd" marks that no code exists yet, so PassWordActivity asks for a new one twice.
		assertEquals("nopwd", next.getStringExtra("setting"));

		PassWordActivity set = open(PassWordActivity.class, next);
		type(set, "1234");
		// After four keys the title changes to ask for the same code again.
		assertEquals("Enter the password again", text(set, R.id.buding_setting_tv_title));
		type(set, "5678");
		assertEquals("The passwords do not match", text(set, R.id.buding_setting_options_tv_notice));
		// A mismatch stores nothing; the next four keys are compared with the first entry, 1234,
		// which is why typing it again stores it.
		assertNull(user.getString("userPWD", null));
		type(set, "1234");
		assertEquals("1234", user.getString("userPWD", null));
		// Setting a code also turns the lock on.
		assertTrue(user.getBoolean("userLock", false));
		assertTrue(set.isFinishing());
		// Back on the settings screen, the modify row holds one notice, which now offers a change.
		screen.pause().stop().restart().resume();
		ViewGroup row = (ViewGroup) options.findViewById(R.id.buding_setting_options_layout_modifi);
		// Only one child: coming back to the screen must not add a second notice to the row.
		assertEquals(1, row.getChildCount());
		assertEquals("Change password", ((TextView) row.getChildAt(0).findViewById(R.id.buding_setting_options_tv_notice)).getText().toString());
	}

	@Test
	public void changingTheCodeFirstChecksTheOldOne() {
		user.edit().putString("userPWD", "1234").putBoolean("userLock", true).commit();
		// A null intent builds the screen with Robolectric's default one.
		UserOptions options = open(UserOptions.class, null);
		options.findViewById(R.id.buding_setting_options_layout_modifi).performClick();
		Intent next = shadowOf(options).getNextStartedActivity();
		// "pwd" marks that a code exists, so PassWordActivity first asks for the old one.
		assertEquals("pwd", next.getStringExtra("setting"));

		PassWordActivity change = open(PassWordActivity.class, next);
		type(change, "9999");
		// A wrong old code leaves the stored code as it was.
		assertEquals("Wrong password", text(change, R.id.buding_setting_options_tv_notice));
		assertEquals("1234", user.getString("userPWD", null));
		type(change, "1234");
		// The right old code moves on to the new one, which must then be typed twice alike before
		// it replaces 1234.
		assertEquals("Enter the new password", text(change, R.id.buding_setting_tv_title));
		type(change, "5678");
		type(change, "5678");
		assertEquals("5678", user.getString("userPWD", null));
		assertTrue(change.isFinishing());
	}

	@Test
	public void lockSwitchesTurnAStoredLockOffAtTheFirstTap() {
		user.edit().putString("userPWD", "1234").putBoolean("userLock", true).commit();
		UserOptions options = open(UserOptions.class, null);
		// With a code stored and the lock on, the first tap turns the lock off without asking for
		// the code.
		options.findViewById(R.id.buding_setting_options_btn_lock).performClick();
		assertFalse(user.getBoolean("userLock", true));
		// MyApplication.checkPWD() answers 3 for a stored code with the lock off.
		assertEquals(3, com.example.xender.activity.base.MyApplication.checkPWD());

		// Tapping the whole lock row also toggles the lock, turning it back on here.
		options.findViewById(R.id.buding_setting_options_layout_lock).performClick();
		assertTrue(user.getBoolean("userLock", false));
		// OptionsActivity's own switch works on the same preference, and one tap turns the lock
		// off there too.
		OptionsActivity profile = open(OptionsActivity.class, null);
		profile.findViewById(R.id.buding_setting_options_btn_lock).performClick();
		assertFalse(user.getBoolean("userLock", true));
	}

	@Test
	public void settingPwdScreenTakesOnlyFourDigitsOneToNineTypedTwice() {
		SettingPWDActivity set = open(SettingPWDActivity.class, null);
		EditText first = (EditText) set.findViewById(R.id.buding_pwd_et1);
		EditText second = (EditText) set.findViewById(R.id.buding_pwd_et2);
		View ok = set.findViewById(R.id.buding_pwd_btn_ok);

		// 1024 contains a 0, which is outside 1 to 9, so the first notice shows and nothing is
		// stored even though both fields agree.
		first.setText("1024");
		second.setText("1024");
		ok.performClick();
		assertEquals(View.VISIBLE, set.findViewById(R.id.buding_pwd_tv1).getVisibility());
		assertNull(user.getString("userPWD", null));

		first.setText("1234");
		second.setText("4321");
		ok.performClick();
		// Valid digits that differ between the fields hide the first notice and show the second.
		assertEquals(View.INVISIBLE, set.findViewById(R.id.buding_pwd_tv1).getVisibility());
		assertEquals(View.VISIBLE, set.findViewById(R.id.buding_pwd_tv2).getVisibility());
		assertNull(user.getString("userPWD", null));

		second.setText("1234");
		ok.performClick();
		// Matching valid codes store the code, turn the lock on and open the main screen.
		assertEquals("1234", user.getString("userPWD", null));
		assertTrue(user.getBoolean("userLock", false));
		assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}
}
