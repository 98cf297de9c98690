/*
 * Checks the history pages reached from the home fragment. Each test writes real files, records
 * them through MessageDao as one sent row (status 1) and received rows (status 0), then opens the
 * history pager. Each page's outer adapter gives one view per batch, and each batch holds an inner
 * ListView of file rows; the row helper reaches through both levels. The tests then drive the
 * open, delete and share buttons of those rows. The singletons startHome resets and the statics
 * the share button sets outlive a test, so both are cleared.
 */
package com.example.xender.fragment;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.MainHomeActivity;
import com.example.xender.activity.MainSortActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.Messages;
import com.example.xender.db.MessageDao;
import com.example.xender.utils.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14: the history pages opened from the home screen list sent and received files; a row opens
 * its file, shares it again and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainHistoryFragmentTest {

	/**
	 * Both statics are set by the share tap in the first test; being static, they would otherwise
	 * carry into the next test.
	 */
	@After
	public void tearDown() {
		Constant.SEND_ONCLICK = false;
		MainHomeFragment.info = null;
	}

	@Test
	public void historyListsOpensSharesAgainAndDeletes() throws Exception {
		MainHomeActivity home = startHome();
		File sentFile = write(new File(home.getFilesDir(), "s.txt"));
		File gotFile = write(new File(home.getFilesDir(), "r.jpg"));
		MessageDao dao = new MessageDao(home);
		// The sent row uses date 2L and the received row 1L, so each page holds a single batch, as
		// the count assertion below expects.
		dao.insert(row(1, sentFile, 2L));
		dao.insert(row(0, gotFile, 1L));

		View history = openHistory(home);
		ListView receivedPage = (ListView) history.findViewById(id("buding_history_main_lv_receiver"));
		assertEquals(1, receivedPage.getAdapter().getCount());
		View row = row(((ListView) history.findViewById(id("buding_history_main_lv_send"))).getAdapter());
		assertEquals("s.txt", ((TextView) row.findViewById(id("buding_history_list_item_name_tv"))).getText().toString());
		row = row(receivedPage.getAdapter());

		// Open starts ACTION_VIEW whose data path is the received file's own path.
		row.findViewById(id("buding_history_list_item_open_tv")).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(gotFile.getPath(), open.getData().getPath());

		// Delete asks first. After yes, the file is gone at once, while the database row leaves
		// later and is waited on with the looper idling.
		row.findViewById(id("buding_history_list_item_del_tv")).performClick();
		ShadowDialog.getLatestDialog().findViewById(id("buding_btn_dialog_yes")).performClick();
		assertFalse(gotFile.exists());
		PhoneToPhoneTest.idleUntil(() -> dao.findAll().size() == 1);

		// The sent row is taken fresh from the sent page's adapter, not reused from before the
		// delete.
		row = row(((ListView) history.findViewById(id("buding_history_main_lv_send"))).getAdapter());
		row.findViewById(id("buding_history_list_item_share_tv")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Not connected: the file waits for a connection and the home screen comes back.
		assertEquals(sentFile.getPath(), MainHomeFragment.info.getPath());
		assertTrue(Constant.SEND_ONCLICK);
		assertTrue(home.mainHistoryFragment.isHidden());
	}

	@Test
	public void eachDeleteInABatchRemovesTheRowTapped() throws Exception {
		MainHomeActivity home = startHome();
		// a and b are both received with date 1L. The test takes them as items 0 and 1 of the
		// first batch's inner list, beside one sent row.
		File a = write(new File(home.getFilesDir(), "a.jpg"));
		File b = write(new File(home.getFilesDir(), "b.jpg"));
		MessageDao dao = new MessageDao(home);
		dao.insert(row(1, write(new File(home.getFilesDir(), "s.txt")), 2L));
		dao.insert(row(0, a, 1L));
		dao.insert(row(0, b, 1L));

		Adapter received = ((ListView) openHistory(home).findViewById(id("buding_history_main_lv_receiver"))).getAdapter();
		ListView files = (ListView) received.getView(0, null, null).findViewById(id("buding_history_main_item_lv"));
		View first = files.getAdapter().getView(0, null, files);
		// Both row views are built before any delete, so the second tap comes from a view made
		// while b still sat at position 1 of a two-item list.
		View second = files.getAdapter().getView(1, null, files);
		first.findViewById(id("buding_history_list_item_del_tv")).performClick();
		ShadowDialog.getLatestDialog().findViewById(id("buding_btn_dialog_yes")).performClick();
		second.findViewById(id("buding_history_list_item_del_tv")).performClick();
		ShadowDialog.getLatestDialog().findViewById(id("buding_btn_dialog_yes")).performClick();
		// Both taps must remove their own files, and only the sent row may remain in the database.
		assertFalse(a.exists() || b.exists());
		PhoneToPhoneTest.idleUntil(() -> dao.findAll().size() == 1);
	}

	/**
	 * Same preparation as PhoneToPhoneTest.setUp: fresh singletons, mounted storage with
	 * registered space, and the main and sort activities built before the home activity.
	 */
	private static MainHomeActivity startHome() throws Exception {
		PhoneToPhoneTest.resetSingletons();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each volume is registered with 1000 blocks, 500 of them free and 500 available.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildActivity(MainSortActivity.class).setup();
		return Robolectric.buildActivity(MainHomeActivity.class).setup().get();
	}

	/** Opens the history from the home screen once it lists both pages of the rows; returns the pager. */
	private static View openHistory(MainHomeActivity home) throws Exception {
		// The history fragment is reached by clicking the home fragment's history entry, not by
		// building it directly.
		home.mainHomeFragment.getView().findViewById(id("buding_main_homepager_history_rl")).performClick();
		final ViewPager pages = (ViewPager) home.mainHistoryFragment.getView().findViewById(id("buding_history_viewpager"));
		final MainHistoryFragment history0 = home.mainHistoryFragment;
		// The first load (before the rows) may fill the pager too: wait for the load that lists both rows.
		PhoneToPhoneTest.idleUntil(() -> history0.sendAdapter != null && history0.receiverAdapter != null
				&& pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
		// Measuring and laying out the pager makes it create its page views, so findViewById on
		// the pager can reach the two lists.
		pages.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		pages.layout(0, 0, 480, 800);
		return pages;
	}

	/** The first file row of the first batch of a history page. */
	private static View row(Adapter page) {
		// The batch view is built with no recycled view and no parent; its inner list is then
		// asked for its first row the same way.
		View group = page.getView(0, null, null);
		ListView files = (ListView) group.findViewById(id("buding_history_main_item_lv"));
		return files.getAdapter().getView(0, null, files);
	}

	/**
	 * status 0 is received and 1 is sent; the size comes from the file on disk, so write must run
	 * first.
	 */
	private static Messages row(int status, File f, long date) {
		Messages m = new Messages();
		m.setStatus(status);
		m.setName(f.getName());
		m.setFilePath(f.getPath());
		m.setSize(f.length());
		m.setDate(date);
		m.setMsgStatus(1);
		m.setUserName("Bob");
		return m;
	}

	/**
	 * Writes four bytes, so every recorded file has a nonzero size.
	 */
	private static File write(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write("data".getBytes());
		}
		return f;
	}

	/**
	 * Resource ids are looked up by name at run time through MyApplication.resourceExchange, not
	 * taken from a generated R class.
	 */
	private static int id(String name) {
		return MyApplication.resourceExchange.getid(name);
	}
}
