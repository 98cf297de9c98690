/*
 * Sends ACTION_LOCALE_CHANGED twice and checks how the app reacts. The first broadcast comes with
 * MyApplication.activitys emptied, the second with one screen open. After each broadcast the main
 * looper is run, so the receiver has acted before the checks. Restarted activities and the process
 * kill are both read from Robolectric's records.
 */
package com.example.xender.receiver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.example.xender.activity.MainWelcomeActivity;
import com.example.xender.activity.SetInformationActivity;
import com.example.xender.activity.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22: a locale change while the app shows screens restarts it from its launcher screen and ends
 * the old process; with no screen open nothing happens.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageChangeReceiverTest {

	@Test
	public void localeChangeRestartsTheAppOnlyWhileItShowsScreens() {
		Application app = RuntimeEnvironment.getApplication();
		// Emptied so that screens left in the list by other work in this process do not count; the
		// first broadcast must then start nothing and kill nothing.
		MyApplication.activitys.clear();
		app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// Once this screen is up, the second broadcast must finish it, leave activitys empty,
		// start MainWelcomeActivity and record a kill of this process.
		Activity screen = Robolectric.buildActivity(SetInformationActivity.class).setup().get();
		app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MainWelcomeActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertTrue(MyApplication.activitys.isEmpty());
		// ShadowProcess only records the kill of this pid; the test's JVM goes on running.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
