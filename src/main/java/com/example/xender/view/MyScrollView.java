/*
 * Wraps HorizontalScrollView. The two page methods scroll to offset 0 or to one view width, and
 * onTouchEvent tells the scrollChange listener only after the normal scroll handling has run.
 */
package com.example.xender.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal pager of two pages, each as wide as this view. nextPage and prePage only scroll;
 * when the user lets go after a drag, the listener hears which way to settle: change(0) for the
 * second page, change(1) for the first.
 */
public class MyScrollView extends HorizontalScrollView {

	private scrollChange change;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setChange(scrollChange change) {
		this.change = change;
	}

	public void nextPage() {
		// getWidth is 0 before layout, so a call made that early does not scroll.
		smoothScrollTo(getWidth(), 0);
	}

	public void prePage() {
		smoothScrollTo(0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// super runs first, so getScrollX below already includes the last move.
		boolean result = super.onTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// ACTION_MASK strips the pointer index. With a width of 720, a release at scrollX 400 is
		// past 360 and reports 0; a release at 300 reports 1.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && change != null) {
			// Settles on the page that shows more than half.
			change.change(getScrollX() > getWidth() / 2 ? 0 : 1);
		}
		return result;
	}

	public interface scrollChange {
		void change(int index);
	}
}
