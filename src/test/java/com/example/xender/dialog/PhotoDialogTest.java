/*
 * Builds one folder of three photos through PhoneContent, opens the sort screen and expands the
 * folder row. It then taps the second picture and chooses the look action from the dialog that
 * appears. The resulting PhotoDialog pager must hold all three pictures, start at index 1, and
 * close on a tap.
 */
package com.example.xender.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.example.xender.PhoneContent;
import com.example.xender.activity.MainSortActivity;
import com.example.xender.fragment.SortHomeFragmentTest;
import com.gfive.xender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: a photo's "open" shows the folder's pictures full size in PhotoDialog, at the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDialogTest {

	@Test
	public void openShowsTheFolderPagedFromTheTappedPhoto() throws Exception {
		PhoneContent phone = new PhoneContent();
		phone.photo("DCIM/Camera/a.jpg");
		phone.photo("DCIM/Camera/b.jpg");
		phone.photo("DCIM/Camera/c.jpg");
		phone.load();
		Activity sort = Robolectric.buildActivity(MainSortActivity.class).setup().get();
		ListView folders = sort.findViewById(R.id.buding_photo_lvScanning);
		// Tapping the folder row opens its grid.
		folders.getAdapter().getView(0, null, folders).performClick();
		// A fresh view of row 0 (no convertView) shows whether the adapter kept the folder
		// expanded after the click.
		View row = folders.getAdapter().getView(0, null, folders);
		GridView grid = row.findViewById(R.id.buding_photo_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());

		// Position 1 is the second of three pictures, so the pager must open at item 1 rather than
		// its default 0.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		SortHomeFragmentTest.dialogClick(R.id.buding_dialog_look);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof PhotoDialog);
		ViewPager pager = shown.findViewById(R.id.buding_largerpic_viewpage);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// A tap on the picture closes the viewer.
		pager.getChildAt(0).performClick();
		// Idling runs any work the click queued on the main thread before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.isShowing());
	}
}
