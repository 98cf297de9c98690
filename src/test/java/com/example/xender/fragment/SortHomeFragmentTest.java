/*
 * Robolectric tests for the sort tab. A PhoneContent fixture plants photos, songs, videos, apps
 * and files, and load() makes them appear in the lists of MainSortActivity, which are then read
 * back through their adapters. Taps go through tap and dialogClick, which idle the main looper so
 * that posted work has finished before the asserts run. Selection and transfer state lives in
 * static and singleton places: SortHomeFragment.isChooes, the fragment cache's sendPaths, and
 * HandlerManager's send and temp message lists. For this reason the second test clears the temp
 * list before it ends. The last test checks that a detach and attach leaves the counts of
 * receivers and service bindings unchanged.
 */
package com.example.xender.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xender.PhoneContent;
import com.example.xender.activity.MainHomeActivity;
import com.example.xender.activity.MainSortActivity;
import com.example.xender.bean.Messages;
import com.example.xender.model.HandlerManager;
import com.gfive.xender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the sort tab lists what the phone holds; taps select, the bar counts, send hands it to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SortHomeFragmentTest {

	/** Taps row n of a list the way the user does. */
	public static void tap(ListView list, int n) {
		// getView builds a fresh row for position n (no recycled view) to pass as the clicked
		// view, and n is also passed as the id. performItemClick then fires the list's
		// OnItemClickListener.
		list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
		// Idling lets any dialogs and count updates that the click posted run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a view of the dialog shown last. */
	public static void dialogClick(int id) {
		// Needs a dialog shown by an earlier step: getLatestDialog returns null otherwise, and
		// findViewById would throw.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsThePhonesContentAndSendsTheTappedItems() throws Exception {
		PhoneContent phone = new PhoneContent();
		phone.photo("DCIM/Camera/a.jpg");
		phone.photo("DCIM/Camera/b.jpg");
		File song = phone.music("Music/song.mp3", "Singer", 185000);
		File clip = phone.video("Movies/clip.mp4");
		File apk = phone.app("org.example.notes", "Notes");
		File doc = phone.file("doc.txt", 10);
		// The home screen is set up too, because the send button hands the chosen items to it, and
		// the connect-first dialog checked below comes from there.
		Robolectric.buildActivity(MainHomeActivity.class).setup();
		Activity sort = Robolectric.buildActivity(MainSortActivity.class).setup().get();
		ListView music = sort.findViewById(R.id.buding_music_lvScanning);
		// Before load() the music list has no adapter at all; contents appear only after the phone
		// is loaded.
		assertEquals(null, music.getAdapter());
		phone.load();

		ListView photos = sort.findViewById(R.id.buding_photo_lvScanning);
		// The two photos share the folder DCIM/Camera, so they form one folder row whose count
		// reads "(2)".
		assertEquals(1, photos.getAdapter().getCount());
		View folder = photos.getAdapter().getView(0, null, photos);
		assertEquals("(2)", ((TextView) folder.findViewById(R.id.buding_photo_count)).getText().toString());
		ListView apps = sort.findViewById(R.id.buding_soft_lvScanning);
		List<String> names = new ArrayList<String>();
		// Collects the app names so the row of Notes.apk can be found by name, since the list may
		// hold other apps in any order.
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			names.add(((com.example.xender.bean.AppInfo) apps.getAdapter().getItem(i)).getFullName());
		}
		assertTrue(names.toString(), names.contains("Notes.apk"));
		assertEquals(1, music.getAdapter().getCount());
		ListView videos = sort.findViewById(R.id.buding_video_lvScanning);
		assertEquals(1, videos.getAdapter().getCount());
		ListView files = sort.findViewById(R.id.buding_files_lvScanning);

		// An app: its dialog's "choose" starts selecting; then a song and a file join by a tap.
		tap(apps, names.indexOf("Notes.apk"));
		// The first tap on an item opens a dialog; its "choose" button starts selection mode and
		// selects the tapped app. Later taps then select directly.
		dialogClick(R.id.buding_dialog_chooes);
		tap(music, 0);
		// The row of doc.txt is found by path because the files list order is not fixed; if no row
		// matched, docRow would stay -1 and the tap would fail.
		int docRow = -1;
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (doc.getPath().equals(((com.example.xender.bean.BaseInfo) files.getAdapter().getItem(i)).getPath())) {
				docRow = i;
			}
		}
		tap(files, docRow);
		Button send = sort.findViewById(R.id.buding_share_sort_chooes_send_btn);
		assertEquals(View.VISIBLE, sort.findViewById(R.id.buding_share_sort_chooes_ll).getVisibility());
		// App, song and doc are selected, so the bar is shown and the button reads "Send (3)".
		assertEquals("Send (3)", send.getText().toString());

		send.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Not connected yet: the home screen asks to connect first and queues the three files.
		TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.buding_tv_dialog_msg);
		assertEquals(sort.getString(R.string.buding_connect_friend_first), msg.getText().toString());
		List<String> queued = new ArrayList<String>();
		// Gathers the file paths of the queued send messages; the video was never tapped, so
		// exactly three are expected.
		for (Messages m : HandlerManager.getHandlerManager().getSendMsgs()) {
			queued.add(m.getFilePath());
		}
		assertEquals(3, queued.size());
		assertTrue(queued.contains(apk.getPath()) && queued.contains(song.getPath()) && queued.contains(doc.getPath()));
		// After send the selection bar is hidden again.
		assertEquals(View.GONE, sort.findViewById(R.id.buding_share_sort_chooes_ll).getVisibility());
		// The video row still holds the clip, which was planted but never chosen.
		assertEquals(clip.getPath(), ((com.example.xender.bean.BaseInfo) videos.getAdapter().getItem(0)).getPath());
	}

	@Test
	public void aSecondTapUnselectsFoldersOpenAndCancelClearsAll() throws Exception {
		PhoneContent phone = new PhoneContent();
		// Two songs and one file inside docs/, so the files list starts at a docs folder row at
		// position 0.
		phone.music("Music/a.mp3", "A", 1000);
		phone.music("Music/b.mp3", "B", 1000);
		File inner = phone.file("docs/in.txt", 10);
		phone.load();
		Activity sort = Robolectric.buildActivity(MainSortActivity.class).setup().get();
		ListView music = sort.findViewById(R.id.buding_music_lvScanning);
		ListView files = sort.findViewById(R.id.buding_files_lvScanning);
		Button send = sort.findViewById(R.id.buding_share_sort_chooes_send_btn);
		View bar = sort.findViewById(R.id.buding_share_sort_chooes_ll);

		// Tap and choose select a.mp3, a tap on row 1 adds b.mp3 (2), and a second tap on row 0
		// unselects a.mp3 (1).
		tap(music, 0);
		dialogClick(R.id.buding_dialog_chooes);
		tap(music, 1);
		assertEquals("Send (2)", send.getText().toString());
		tap(music, 0);
		assertEquals("Send (1)", send.getText().toString());
		// A folder row opens the folder rather than selecting it.
		tap(files, 0);
		// After the folder opens, its only entry in.txt is the first row.
		assertEquals(inner.getPath(), ((com.example.xender.bean.BaseInfo) files.getAdapter().getItem(0)).getPath());
		// Tapping the file inside the opened folder selects it, taking the count from 1 to 2.
		tap(files, 0);
		assertEquals("Send (2)", send.getText().toString());

		// Cancel hides the bar, empties sendPaths, clears isChooes and resets each item's
		// isSelect.
		sort.findViewById(R.id.buding_share_sort_chooes_cancel_btn).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(0, SortHomeFragment.getInstance().getCache().sendPaths.size());
		assertTrue(!SortHomeFragment.isChooes && !((com.example.xender.bean.BaseInfo) music.getAdapter().getItem(1)).isSelect);

		// While files are being received, send is refused and the selection dropped.
		HandlerManager.getHandlerManager().addTempMsg(new Messages());
		// A fresh selection is made so that there is something to send while the temp queue is
		// non-empty.
		tap(music, 0);
		dialogClick(R.id.buding_dialog_chooes);
		send.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.buding_activity_dialog_tv_title);
		assertEquals(sort.getString(R.string.buding_receiving_for_wait), msg.getText().toString());
		// The refused send queues nothing and also drops the bar.
		assertEquals(0, HandlerManager.getHandlerManager().getSendMsgs().size());
		assertEquals(View.GONE, bar.getVisibility());
		// Clears the temp queue so that later tests in the same process do not see a receive in
		// progress.
		HandlerManager.getHandlerManager().getTempMsgs().clear();
	}

	@Test
	public void aRecycledFolderRowShowsItsOwnFoldersChoice() throws Exception {
		PhoneContent phone = new PhoneContent();
		phone.photo("DCIM/Camera/a.jpg");
		phone.photo("Pictures/b.jpg");
		phone.load();
		Activity sort = Robolectric.buildActivity(MainSortActivity.class).setup().get();
		ListView photos = sort.findViewById(R.id.buding_photo_lvScanning);
		Button send = sort.findViewById(R.id.buding_share_sort_chooes_send_btn);
		// Selection mode is switched on directly, so the checkbox click selects without going
		// through the choose dialog.
		SortHomeFragment.isChooes = true;
		View row = photos.getAdapter().getView(0, null, photos);
		CheckBox all = row.findViewById(R.id.buding_photo_checkbox);
		// The folder checkbox chooses every photo of the first folder, which holds one photo, so
		// the button reads "Send (1)".
		all.performClick();
		assertEquals("Send (1)", send.getText().toString());

		// Scrolling hands the first folder's row to the second folder, none of whose photos is chosen.
		photos.getAdapter().getView(1, row, photos);
		// Rebinding the row to the second folder must reset the checkbox to that folder's own
		// state (nothing chosen) rather than keep the first folder's tick.
		assertFalse(all.isChecked());
		// Choosing the second folder adds its one photo: 1 + 1 = "Send (2)".
		all.performClick();
		assertEquals("Send (2)", send.getText().toString());
	}

	@Test
	public void aRebuiltViewLeavesNoReceiverOrMusicBindingBehind() throws Exception {
		new PhoneContent();
		MainSortActivity sort = Robolectric.buildActivity(MainSortActivity.class).setup().get();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent loaded = new Intent("com_buding_action_data_loaded_finished");
		// Baseline counts are taken after setup, so only the detach and attach cycle is measured.
		int receivers = app.getReceiversForIntent(loaded).size();
		int bindings = app.getBoundServiceConnections().size();

		// A tab switch detaches and attaches the fragment: its view is destroyed and made again.
		FragmentManager fm = sort.getSupportFragmentManager();
		// Each transaction is executed at once with executePendingTransactions, so the view is
		// destroyed and rebuilt before the counts are read.
		fm.beginTransaction().detach(sort.sortHomeFragment).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(sort.sortHomeFragment).commit();
		fm.executePendingTransactions();
		// Equal counts mean the rebuilt view did not register a second receiver or binding on top
		// of the first.
		assertEquals(receivers, app.getReceiversForIntent(loaded).size());
		assertEquals(bindings, app.getBoundServiceConnections().size());
	}
}
