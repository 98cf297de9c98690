/*
 * Shows the exchange entry screen and checks that showing it alone creates the four exchange
 * folders and that its three buttons start the new-phone, old-phone and my-data screens. It then
 * writes an APK into folder 3 and walks the viewer chain: ShowMyDataActivity lists the types, its
 * open button starts ShowDataActivity, and a file row there starts a view intent. Each later
 * screen is built from the intent the previous one fired, so what that screen put into the intent
 * decides what the next one lists.
 */
package com.example.xender.exchange.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xender.exchange.utils.ExShareFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27: the exchange entry screen, and the "my data" viewer of what earlier exchanges saved. */
@RunWith(RobolectricTestRunner.class)
public class SharePhoneActivityTest extends ExchangeTestBase {

	/**
	 * getNextStartedActivity takes the oldest intent not yet read, so each button's target is read
	 * right after its own click.
	 */
	private String started(String button, SharePhoneActivity entry) {
		entry.findViewById(id(button)).performClick();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void entryOpensBothRolesAndTheViewerShowsSavedFiles() throws Exception {
		SharePhoneActivity entry = show(Robolectric.buildActivity(SharePhoneActivity.class));
		ExShareFileUtil files = ExShareFileUtil.getShareFileUtil();
		// Folders 0 to 3 must exist as directories just from showing the entry screen; the path is
		// the failure message.
		for (int folder = 0; folder < 4; folder++) {
			assertTrue(files.getHuanJiPath(folder), new File(files.getHuanJiPath(folder)).isDirectory());
		}
		assertEquals(ShareNewPhoneActivity.class.getName(), started("buding_share_btn_newphone", entry));
		assertEquals(ShareOldPhoneActivity.class.getName(), started("buding_share_btn_oldphone", entry));
		assertEquals(ShowMyDataActivity.class.getName(), started("buding_set_title_view_right", entry));

		// Only the name and presence of this file are checked, not its contents.
		File apk = new File(files.getHuanJiPath(3), "game.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[1234]);
		out.close();
		ShowMyDataActivity mine = show(Robolectric.buildActivity(ShowMyDataActivity.class));
		final ListView types = (ListView) mine.findViewById(id("buding_share_mydata_lv"));
		// Three type rows are expected: contacts, SMS, then the app row, whose name is the
		// ExShareFileUtil.app constant.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return types.getChildCount() == 3;
			}
		});
		assertEquals(str("buding_contact_person"), ((TextView) types.getChildAt(0).findViewById(id("buding_share_tv_name"))).getText());
		assertEquals(str("buding_sms"), ((TextView) types.getChildAt(1).findViewById(id("buding_share_tv_name"))).getText());
		assertEquals(ExShareFileUtil.app, ((TextView) types.getChildAt(2).findViewById(id("buding_share_tv_name"))).getText());
		// The app row's open button starts ShowDataActivity; that intent is reused to build the
		// folder list.
		types.getChildAt(2).findViewById(id("buding_share_tv_open")).performClick();
		Intent folder = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowDataActivity.class.getName(), folder.getComponent().getClassName());

		ShowDataActivity list = show(Robolectric.buildActivity(ShowDataActivity.class, folder));
		final ListView shown = (ListView) list.findViewById(id("buding_lv_show"));
		// The folder holds only game.apk, so the list settles at one row.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getChildCount() == 1;
			}
		});
		assertEquals("game.apk", ((TextView) shown.getChildAt(0).findViewById(id("buding_tvAppName"))).getText());
		// Tapping the file starts ACTION_VIEW on the file's own URI, with the Android package MIME
		// type set explicitly.
		shadowOf(shown).performItemClick(0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(apk), open.getData());
		assertEquals("application/vnd.android.package-archive", open.getType());
	}
}
