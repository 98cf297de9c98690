/*
 * Lays the children out one width apart and moves between them with scrollTo; a Scroller drives
 * the settle animation, and computeScroll advances it frame by frame. Touches reach onTouchEvent
 * either when a child leaves them unhandled or when onInterceptTouchEvent takes the gesture. On
 * release the page comes from the fling speed or from the position, and snapToPage clamps it,
 * starts the animation and tells the listener. currentPage is the only state kept between
 * gestures, and every layout applies it again.
 */
package com.example.xender.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Full-size pager for the guide. Each child is one page laid out side by side; a drag or fling
 * moves one page at a time. The listener hears the page settled on, and page == getChildCount()
 * when the user drags past the last page.
 */
public class ScrollerView extends ViewGroup {

	/**
	 * Pixels per second, as measured by computeCurrentVelocity(1000) below.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float lastX;
	private float downX;
	private boolean dragging;
	private boolean fullTouch;
	private int currentPage;
	private PageListener pageListener;

	public ScrollerView(Context context) {
		super(context);
		init(context);
	}

	public ScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * With full touch on, a horizontal drag that starts on a clickable page still turns the page;
	 * off, only touches the page leaves unhandled do.
	 */
	public void setFullTouch(boolean fullTouch) {
		this.fullTouch = fullTouch;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			// Every child gets exactly the pager's size, whatever its own layout params ask for.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Keeps the current page in view after a size change or a new layout.
		scrollTo(currentPage * width, 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Keeps frames coming until the Scroller reports that it has finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch that lands while a settle is still running is taken at once, so onTouchEvent
			// can stop the animation.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Without full touch, moves on a child that handles touches are never taken here.
			if (fullTouch && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				// lastX starts again here, so the page does not jump by the slop distance.
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			// One tracker per gesture: it is made on the first event and recycled on release.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (lastX - x);
			lastX = x;
			// Allows half a page of overdrag past either end.
			int min = -getWidth() / 2;
			// With a width of 720 and three pages, scrolling stays between -360 and 1800.
			int max = (getChildCount() - 1) * getWidth() + getWidth() / 2;
			int target = Math.max(min, Math.min(max, getScrollX() + dx));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			int page;
			// A positive velocity means the finger moves right, which brings in the page before.
			if (velocityX > SNAP_VELOCITY) {
				page = currentPage - 1;
			} else if (velocityX < -SNAP_VELOCITY) {
				page = currentPage + 1;
			} else {
				// Rounds to the nearest page: with a width of 720, scrollX 1000 gives (1000 + 360)
				// / 720 = 1. A zero width keeps the current page.
				page = getWidth() == 0 ? currentPage : (getScrollX() + getWidth() / 2) / getWidth();
				if (getScrollX() < 0) {
					// snapToPage clamps this to page 0.
					page = -1;
				}
			}
			snapToPage(page);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		// Every event is consumed, so the whole gesture stays with this view.
		return true;
	}

	/**
	 * Scrolls to the page, kept within the pages. A page past the last is reported as
	 * getChildCount() while the view springs back to the last page.
	 */
	private void snapToPage(int page) {
		boolean pastEnd = page >= getChildCount();
		// With three pages, a release at scrollX 1800 gives page 3, so pastEnd is true; the view
		// settles on page 2 and the listener hears 3.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		currentPage = page;
		int dx = page * getWidth() - getScrollX();
		// The animation lasts twice the distance in ms, at most 600: 100 px takes 200 ms, and 360
		// px or more takes 600 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		invalidate();
		if (pageListener != null) {
			pageListener.page(pastEnd ? getChildCount() : page);
		}
	}

	public interface PageListener {
		void page(int page);
	}
}
