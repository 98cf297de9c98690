package com.talvifen.media.ad.ui;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvifen.media.AdPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoftWallDetailActivityTest {
	private final AdPlatform ad = new AdPlatform();

	@Before
	public void setUp() throws Exception {
		ad.start();
	}

	@After
	public void tearDown() {
		ad.stop();
	}

	/** Runs a push cycle and returns the intent its notification opens. */
	static Intent pushedAdTap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		AdPlatform.waitFor(() -> nm.size() == 1);
		return shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	static boolean shows(View root, String text) {
		for (TextView t : find(root, TextView.class, new ArrayList<TextView>()))
			if (text.equals(t.getText().toString())) return true;
		return false;
	}

	/**
	 * J32: the ad's detail screen loads Soft One from the platform, offers the other apps ticked;
	 * with Soft Three unticked, "免费安装" downloads Soft One and Soft Two only.
	 */
	@Test
	public void installsTheCheckedApps() throws Exception {
		ad.boot.startCommand(0, 1);
		View root = Robolectric.buildActivity(SoftWallDetailActivity.class, pushedAdTap()).setup().get()
				.getWindow().getDecorView();
		AdPlatform.waitFor(() -> shows(root, "Soft One") && shows(root, "1.2M"));
		root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))); // the icons fetch their apps
		List<SoftIconBottom> icons = find(root, SoftIconBottom.class, new ArrayList<SoftIconBottom>());
		assertEquals(2, icons.size());
		AdPlatform.waitFor(() -> icons.get(0).getInfo().getUrl() != null && icons.get(1).getInfo().getUrl() != null);
		for (SoftIconBottom icon : icons)
			if (icon.getInfo().getSoftId().equals("103")) icon.performClick();

		find(root, SoftDetailBottom.class, new ArrayList<SoftDetailBottom>()).get(0).getDownBtn().performClick();
		AdPlatform.waitFor(() -> AdPlatform.apk("Soft One").length() == 172 && AdPlatform.apk("Soft Two").length() == 172);
		assertFalse(AdPlatform.apk("Soft Three").exists());
		assertTrue(shows(root, "正在下载"));
	}
}
