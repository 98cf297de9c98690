package com.talvifen.media.ad.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talvifen.media.AdPlatform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SoftWallDetailActivityTest {
	@Rule
	public final AdPlatform ad = new AdPlatform();

	/**
	 * J32: the ad's detail screen loads Soft One from the platform, offers the other apps ticked;
	 * with Soft Three unticked, "免费安装" downloads Soft One and Soft Two only.
	 */
	@Test
	public void installsTheCheckedApps() throws Exception {
		ad.boot.startCommand(0, 1);
		View root = Robolectric.buildActivity(SoftWallDetailActivity.class, AdPlatform.pushedAdTap()).setup().get()
				.getWindow().getDecorView();
		AdPlatform.waitFor(() -> AdPlatform.shows(root, "Soft One") && AdPlatform.shows(root, "1.2M"));
		root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))); // the icons fetch their apps
		List<SoftIconBottom> icons = AdPlatform.find(root, SoftIconBottom.class, new ArrayList<SoftIconBottom>());
		assertEquals(2, icons.size());
		AdPlatform.waitFor(() -> icons.get(0).getInfo().getUrl() != null && icons.get(1).getInfo().getUrl() != null);
		for (SoftIconBottom icon : icons)
			if (icon.getInfo().getSoftId().equals("103")) icon.performClick();

		AdPlatform.find(root, SoftDetailBottom.class, new ArrayList<SoftDetailBottom>()).get(0).getDownBtn().performClick();
		AdPlatform.waitFor(() -> AdPlatform.apk("Soft One").length() == 172 && AdPlatform.apk("Soft Two").length() == 172);
		assertFalse(AdPlatform.apk("Soft Three").exists());
		assertTrue(AdPlatform.shows(root, "正在下载"));
	}
}
