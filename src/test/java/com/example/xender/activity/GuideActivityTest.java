/*
 * Walks the first-run screens by building each activity from the intent the previous one started,
 * read through StartSteps.nextStarted, and acting on it with swipes or clicks. A missing start
 * shows up as null: the assertion fails, or the next line throws on it.
 */
package com.example.xender.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.example.xender.activity.base.MyApplication;
import com.gfive.xender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.example.xender.StartSteps.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J3: the first-run chain guide -> profile -> tutorial -> main screen, after which the first run is over. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	/**
	 * Sends DOWN at x 300, MOVEs at 250 and 150 and UP at 40, all at y 200 and 20 ms apart: 260 px
	 * to the left in 60 ms, which the pager takes as a turn to the next page.
	 */
	private static void swipeLeft(ViewGroup pages) {
		long t = SystemClock.uptimeMillis();
		float[] xs = {300, 250, 150, 40};
		for (int i = 0; i < xs.length; i++) {
			// The first event is DOWN, the last is UP, and the ones between are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], 200, 0));
		}
	}

	@Test
	public void swipingPastTheLastGuidePageRunsTheChainToTheMainScreenAndEndsTheFirstRun() throws Exception {
		// pause() then resume() runs the screen's resume path a second time before the pages are
		// counted.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().pause().resume().get();
		ViewGroup pages = (ViewGroup) guide.findViewById(R.id.buding_guidePages);
		// Paused and resumed (the screen turned off and on), it still holds its three pages.
		assertEquals(3, pages.getChildCount());
		swipeLeft(pages);
		swipeLeft(pages);
		// Two swipes reach the third and last page, and no screen starts within 300 ms.
		assertNull(nextStarted(300));
		// A swipe past the last page starts the profile screen.
		swipeLeft(pages);
		Intent next = nextStarted(1000);
		assertEquals(SetInformationActivity.class.getName(), next.getComponent().getClassName());

		SetInformationActivity profile = Robolectric.buildActivity(SetInformationActivity.class, next).setup().get();
		// Saving with the fields as shown moves on to the tutorial.
		profile.findViewById(R.id.buding_nikename_btn_save).performClick();
		next = nextStarted(1000);
		assertEquals(NewUserGuideActivity.class.getName(), next.getComponent().getClassName());

		NewUserGuideActivity tutorial = Robolectric.buildActivity(NewUserGuideActivity.class, next).setup().get();
		// Four taps on the tutorial image step through it and then open the main screen.
		for (int i = 0; i < 4; i++) {
			tutorial.findViewById(R.id.buding_newguide_img).performClick();
		}
		next = nextStarted(1000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// checkPWD() answers 1 once the chain has ended the first run.
		assertEquals(1, MyApplication.checkPWD());
	}

	@Test
	public void tappingTheLastGuidePageOpensTheProfile() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewGroup pages = (ViewGroup) guide.findViewById(R.id.buding_guidePages);
		((ViewGroup) pages.getChildAt(1)).getChildAt(0).performClick();
		// The tap on the middle page's picture starts nothing within 300 ms.
		assertNull(nextStarted(300));
		((ViewGroup) pages.getChildAt(2)).getChildAt(0).performClick();
		// Only the tap on the last page's picture opens the profile.
		assertEquals(SetInformationActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
	}

	@Test
	public void cancelOnTheFirstRunProfileStillLeadsToTheTutorial() throws Exception {
		SetInformationActivity profile = Robolectric.buildActivity(SetInformationActivity.class).setup().get();
		// Cancel on a first-run profile still continues to the tutorial, just as save does.
		profile.findViewById(R.id.buding_nikename_btn_cancle).performClick();
		assertEquals(NewUserGuideActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
	}
}
