/*
 * Opens the soft wall after the push cycle has run, so its list is the one BootService fetched
 * from the platform the AdPlatform rule serves. The wall's ListView is found in the decor view and
 * its rows are laid out with Robolectric. The test checks each soft's name and description, then
 * clicks a row to see which detail screen starts.
 */
package com.talvifen.media.ad.ui;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.media.AdPlatform;
import com.talvifen.media.ad.bean.AllSoftInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoftWallActivityTest {
	@Rule
	public final AdPlatform ad = new AdPlatform();

	/** J33: the soft wall lists the apps the push cycle fetched; tapping a row opens its detail screen. */
	@Test
	public void listsTheAppsAndOpensOne() throws Exception {
		// Runs the push cycle; pushedAdTap serves only as a wait for its notification, and its
		// returned intent is unused.
		ad.boot.startCommand(0, 1);
		AdPlatform.pushedAdTap();
		// data_collect_id 201 is the value the pushed ad's tap carries.
		SoftWallActivity wall = Robolectric.buildActivity(SoftWallActivity.class,
				new Intent().putExtra("data_collect_id", "201")).setup().get();
		ListView list = AdPlatform.find(wall.getWindow().getDecorView(), ListView.class,
				new ArrayList<ListView>()).get(0);
		// A ListView makes no row views without a layout pass; populateItems adds the adapter's
		// views as children.
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		// shows searches the whole list, so each check proves that the name and description appear
		// somewhere in it, not that they share a row.
		for (String[] row : new String[][] { { "Soft One", "A tidy notes app" }, { "Soft Two", "A small player" },
				{ "Soft Three", "A weather view" } })
			assertEquals(true, AdPlatform.shows(list, row[0]) && AdPlatform.shows(list, row[1]));

		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SoftWallDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen receives the soft id of the adapter item at the clicked position, 1.
		assertEquals(((AllSoftInfo) list.getAdapter().getItem(1)).getSoftId(), next.getStringExtra("ADVERTISEMENT_ID"));
	}
}
