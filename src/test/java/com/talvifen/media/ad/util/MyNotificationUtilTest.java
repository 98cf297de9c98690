/*
 * Robolectric test that follows a pushed download ad from notification to install request. With
 * one package marked installed, the boot service posts exactly one notification. The test sends
 * that notification's content intent and feeds the resulting service intent back into the boot
 * service. It then waits for the ACTION_VIEW intent for the downloaded APK.
 */
package com.talvifen.media.ad.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talvifen.media.AdPlatform;
import com.talvifen.media.manager.integrate.send.BootService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyNotificationUtilTest {
	@Rule
	public final AdPlatform ad = new AdPlatform();

	/**
	 * J31: with Soft One installed the cycle pushes the download ad for Soft Two; tapping it starts
	 * BootService, which downloads the APK and asks to install it.
	 */
	@Test
	public void tappingADownloadAdDownloadsThroughBootService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// By the doc comment, marking com.demo.one installed is what makes the pushed ad be for
		// Soft Two.
		AdPlatform.install("com.demo.one");
		ad.boot.startCommand(0, 1);
		AdPlatform.waitFor(() -> nm.size() == 1);
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("Soft Two", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The tap must start a service rather than an activity, which is why the next step reads
		// getNextStartedService.
		assertTrue(shadowOf(n.contentIntent).isServiceIntent());

		n.contentIntent.send();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BootService.class.getName(), started.getComponent().getClassName());
		// Sending the PendingIntent only records the start, so the service is run by hand with
		// that same intent as start id 2.
		ad.boot.withIntent(started).startCommand(0, 2);
		AdPlatform.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(AdPlatform.apk("Soft Two").getPath(), install.getData().getPath());
		// 172 bytes is the same APK size that the detail-screen test waits for.
		assertEquals(172, AdPlatform.apk("Soft Two").length());
	}
}
