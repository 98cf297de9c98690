/*
 * Hosts EmbSoftView in a bare Activity built fresh for each test and checks what the banner shows.
 * The ads come either from the platform's fetch or from one stored in EmbedSoftDao before the view
 * is made. The view is created in code with an empty attribute set. Its parts are found by
 * searching the view tree for the first TextView or ImageView. JUnit runs @After inside the
 * AdPlatform rule, so the activity is destroyed before the rule drains tasks and stops the server.
 */
package com.talvifen.media.ad.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvifen.media.AdPlatform;
import com.talvifen.media.ad.bean.EmbedSoftInfo;
import com.talvifen.media.ad.dao.EmbedSoftDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmbSoftViewTest {
	@Rule
	public final AdPlatform ad = new AdPlatform();
	/**
	 * A plain Activity, set up before each test and destroyed after it.
	 */
	private ActivityController<Activity> screen;

	@Before
	public void setUp() throws Exception {
		screen = Robolectric.buildActivity(Activity.class).setup();
	}

	@After
	public void tearDown() throws Exception {
		screen.destroy();
	}

	/**
	 * J34: a banner on a screen fetches the embedded ads, shows the first, opens its soft's detail
	 * when tapped, and on its timer moves on to the next.
	 */
	@Test
	public void bannerShowsAndRotates() throws Exception {
		Activity activity = screen.get();
		EmbSoftView banner = new EmbSoftView(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(banner);
		// The first TextView in the banner's tree carries the ad's title.
		TextView text = AdPlatform.find(banner, TextView.class, new ArrayList<TextView>()).get(0);
		assertEquals("Banner one: Soft One", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());

		// Tapping the text starts, through the activity, the detail screen for soft 101.
		text.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(SoftWallDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("ADVERTISEMENT_ID"));

		// An offscreen 480 × 800 ARGB bitmap gives the decor view a target to draw into on each
		// poll.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// The condition idles the looper and redraws before reading the text, so each round of
		// waitFor moves the banner's timer and animation on.
		AdPlatform.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			activity.getWindow().getDecorView().draw(canvas); // the screen is drawn, so the move plays
			return text.getText().toString().equals("Banner two: Soft Three");
		});
	}

	/** An image ad stored on its own keeps its show type and flag, and the banner draws its picture. */
	@Test
	public void imageAdShowsItsPicture() throws Exception {
		Activity activity = screen.get();
		EmbedSoftInfo ad = new EmbedSoftInfo();
		ad.setSoftId("303");
		ad.setUrl("101");
		ad.setDownType(1);
		ad.setShowType(1202);
		ad.setShowAdDraw(new File("stubs/com/talvifen/stub/files/one.png").getAbsolutePath());
		EmbedSoftDao.insertSoft(activity, ad);
		// isShow was never set on the object, yet the stored row reads back true.
		assertTrue(EmbedSoftDao.getAllSortInfos(activity).get(0).isShow());
		EmbSoftView banner = new EmbSoftView(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(banner);
		// The first ImageView in the banner shows the stored ad's picture.
		ImageView picture = AdPlatform.find(banner, ImageView.class, new ArrayList<ImageView>()).get(0);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(picture.getDrawable());
	}
}
