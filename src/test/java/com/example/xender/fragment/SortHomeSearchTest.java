/*
 * Robolectric tests of the search boxes. search types text into the title box of a screen, clicks
 * the search button and idles the looper, and rows reads each adapter item's full name. The home
 * test follows a search from MainHomeActivity into a tab switch and a FileSearchService start,
 * runs that service by hand, and reads the hits shown in the sort tab. The category test searches
 * within the photo and app categories.
 */
package com.example.xender.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xender.PhoneContent;
import com.example.xender.activity.MainActivity;
import com.example.xender.activity.MainHomeActivity;
import com.example.xender.activity.MainSortActivity;
import com.example.xender.bean.BaseInfo;
import com.example.xender.service.FileSearchService;
import com.example.xender.zxing.CaptureActivity;
import com.gfive.xender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: the search boxes of the home screen and the sort tab. */
@RunWith(RobolectricTestRunner.class)
public class SortHomeSearchTest {

	/**
	 * Every adapter item is cast to BaseInfo; a list holding other item types would throw here.
	 */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((BaseInfo) list.getAdapter().getItem(i)).getFullName());
		}
		return out;
	}

	/**
	 * Both the home and the sort screens use the same title ids, so one helper serves both.
	 */
	private static void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.buding_title_search_et)).setText(text);
		screen.findViewById(R.id.buding_title_search_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeBoxFindsFilesOnStorageAndAnEmptyBoxOpensTheScanner() throws Exception {
		PhoneContent phone = new PhoneContent();
		phone.file("docs/report-2024.txt", 10);
		phone.file("docs/old/report.pdf", 10);
		phone.file("docs/notes.txt", 10);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		Activity sort = Robolectric.buildActivity(MainSortActivity.class).setup().get();

		// A box holding only spaces does not search; instead the scanner activity is started, and
		// it is read from the application's started activities.
		search(sort, "  ");
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		// A search from home switches MainActivity to the sort tab and selects its file category.
		search(home, "report");
		assertEquals(MainActivity.INDEX_SORT_PHONE, main.tabHost.getCurrentTab());
		assertTrue(sort.findViewById(R.id.buding_btn_sort_file).isSelected());
		Intent started;
		// Skips other started services until FileSearchService appears; if it never does,
		// getNextStartedService returns null and the loop throws.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!FileSearchService.class.getName().equals(started.getComponent().getClassName()));
		assertEquals("report", started.getStringExtra("fileKey"));
		// The service is run synchronously with handleIntent, and the looper is then idled so the
		// results it posts reach the list.
		Robolectric.buildIntentService(FileSearchService.class, started).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();

		ListView found = sort.findViewById(R.id.buding_search_all_lv);
		assertTrue(found.isShown());
		List<String> names = rows(found);
		// "report" matches docs/report-2024.txt and docs/old/report.pdf but not docs/notes.txt, so
		// there are 2 hits.
		assertEquals(2, names.size());
		assertTrue(names.contains("report-2024.txt") && names.contains("report.pdf"));
		// A hit is picked for sending by a tap.
		SortHomeFragmentTest.tap(found, 0);
		assertEquals("Send (1)", ((TextView) sort.findViewById(R.id.buding_share_sort_chooes_send_btn)).getText().toString());
	}

	@Test
	public void categorySearchMatchesPhotoPathsAndAppNames() throws Exception {
		PhoneContent phone = new PhoneContent();
		phone.photo("DCIM/Camera/beach.jpg");
		phone.photo("DCIM/Camera/city.jpg");
		phone.app("org.example.notes", "Notes");
		phone.load();
		Robolectric.buildActivity(MainActivity.class).setup();
		Activity sort = Robolectric.buildActivity(MainSortActivity.class).setup().get();
		ListView found = sort.findViewById(R.id.buding_search_all_lv);

		// The default category is photos, where "beach" matches only DCIM/Camera/beach.jpg.
		search(sort, "beach");
		assertEquals("[beach.jpg]", rows(found).toString());

		// Switches to the app category; there "Note" matches the Notes app, listed as Notes.apk
		// under phone.root/apps.
		sort.findViewById(R.id.buding_btn_sort_app).performClick();
		search(sort, "Note");
		assertEquals("[Notes.apk]", rows(found).toString());
		assertEquals(phone.root + "/apps/org.example.notes.apk", ((BaseInfo) found.getAdapter().getItem(0)).getPath());
	}
}
