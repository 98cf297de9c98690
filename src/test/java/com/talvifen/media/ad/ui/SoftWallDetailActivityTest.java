/*
 * Robolectric tests of SoftWallDetailActivity. One test opens the screen from a pushed ad tap,
 * unticks one offered app, presses the download button, and checks which APK files appear. The
 * other two insert a soft straight into AllSoftDao, open the screen by its id, and check what is
 * shown and what PicDownDao records for the soft's icon and picture. JUnit builds a new test
 * instance for each test, so each test gets its own AdPlatform rule. Every step that depends on
 * background work is followed by AdPlatform.waitFor or drainTasks before anything is asserted.
 */
package com.talvifen.media.ad.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.talvifen.media.AdPlatform;
import com.talvifen.media.ad.bean.AllSoftInfo;
import com.talvifen.media.ad.dao.AllSoftDao;
import com.talvifen.media.ad.dao.PicDownDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
		// Loading is asynchronous, so the test waits until both the name and the size text are on
		// screen before it looks for the icons.
		AdPlatform.waitFor(() -> AdPlatform.shows(root, "Soft One") && AdPlatform.shows(root, "1.2M"));
		// The 480x800 bitmap only gives the decor view something to draw onto; no pixel is ever
		// checked.
		root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))); // the icons fetch their apps
		List<SoftIconBottom> icons = AdPlatform.find(root, SoftIconBottom.class, new ArrayList<SoftIconBottom>());
		// Two icons means the two other apps are offered and Soft One itself is not.
		assertEquals(2, icons.size());
		// Both icons must hold fetched info with a URL before one is clicked, or the soft id check
		// below could read incomplete info.
		AdPlatform.waitFor(() -> icons.get(0).getInfo().getUrl() != null && icons.get(1).getInfo().getUrl() != null);
		// Clicking the icon with soft id 103 unticks it; by the doc comment that is Soft Three,
		// which must then never be downloaded.
		for (SoftIconBottom icon : icons)
			if (icon.getInfo().getSoftId().equals("103")) icon.performClick();

		AdPlatform.find(root, SoftDetailBottom.class, new ArrayList<SoftDetailBottom>()).get(0).getDownBtn().performClick();
		// The test waits on the 172-byte length rather than on the file existing, so a partly
		// written APK cannot pass the check.
		AdPlatform.waitFor(() -> AdPlatform.apk("Soft One").length() == 172 && AdPlatform.apk("Soft Two").length() == 172);
		assertFalse(AdPlatform.apk("Soft Three").exists());
		assertTrue(AdPlatform.shows(root, "正在下载"));
	}

	/** Opens the detail screen of a soft the platform does not list, with this icon and picture, and waits for its fetches. */
	private View open(String icon, String pic) throws Exception {
		// The soft goes straight into the local AllSoftDao before the activity starts, so the
		// screen can find it by the id sent in the intent extra.
		AllSoftInfo four = new AllSoftInfo();
		four.setSoftId("104");
		four.setSoftName("Soft Four");
		four.setSoftLengh("0.5");
		four.setIcon(icon);
		four.setPicPath(pic);
		AllSoftDao.insertSoft(RuntimeEnvironment.getApplication(), four);
		View root = Robolectric.buildActivity(SoftWallDetailActivity.class, new Intent().putExtra("ADVERTISEMENT_ID", "104"))
				.setup().get().getWindow().getDecorView();
		// No on-screen text marks the end of the icon and picture fetches, so queued tasks are
		// drained before callers check the DAO.
		AdPlatform.drainTasks();
		return root;
	}

	/** A soft without an icon URL is shown; a picture the platform lacks is not recorded, so it is fetched again. */
	@Test
	public void showsASoftWithoutIcon() throws Exception {
		// The picture is on port 6969, while the icon test below uses port 6970 with its own
		// lengthless server.
		String pic = "http://p.example:6969/files/four.png";
		assertTrue(AdPlatform.shows(open(null, pic), "Soft Four"));
		assertNull(PicDownDao.getPicByUrl(RuntimeEnvironment.getApplication(), pic));
	}

	/** An icon sent without a Content-Length is stored and recorded. */
	@Test
	public void storesAnIconSentWithoutLength() throws Exception {
		// This server on port 6970 sends 500 zero bytes and no Content-Length header.
		com.sun.net.httpserver.HttpServer icons = AdPlatform.lengthless(6970, new byte[500]);
		try {
			open("http://p.example:6970/four.png", null);
		} finally {
			// The server is stopped in finally so its port is freed even when open throws.
			icons.stop(0);
		}
		File stored = new File(Environment.getExternalStorageDirectory(), "google/PIC/four.png");
		// A length of 500 equals the bytes served, so the stream was read to its end rather than
		// sized from a header.
		assertEquals(500, stored.length());
		assertEquals(stored.getPath(), PicDownDao.getPicByUrl(RuntimeEnvironment.getApplication(), "http://p.example:6970/four.png"));
	}
}
