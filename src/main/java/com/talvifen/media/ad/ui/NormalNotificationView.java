/*
 * Builds a notification layout in code: an icon centred vertically at the left, a title along the
 * top to its right and a message below the title. Sizes are given in dp and converted with the
 * display density; e.g. at density 1.5 the icon is 52 px square and the margins are 7 px.
 */
package com.talvifen.media.ad.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 通知栏view的一个封装类
 * 
 * 
 */
public class NormalNotificationView extends RelativeLayout {
	private TextView titleTextView;
	private TextView messageTextView;
	private ImageView icon;
	/**
	 * The RIGHT_OF and BELOW rules refer to these IDs, so each child must have its ID set before
	 * the rules that reference it take effect.
	 */
	public static int NOTIFICATION_ICON_ID = 100000;
	public static int NOTIFICATION_TITLE_ID = 100001;
	public static int NOTIFICATION_MESSAGE_ID = 100002;
	private DisplayMetrics dm;
	private RelativeLayout.LayoutParams titleParams;
	private RelativeLayout.LayoutParams messageParams;
	private RelativeLayout.LayoutParams iconParams;

	private final int ICON_WIDTH = 35;

	public NormalNotificationView(Context context) {
		super(context);
		init();
	}

	private void init() {
		dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		icon = new ImageView(getContext());
		titleTextView = new TextView(getContext());
		messageTextView = new TextView(getContext());

		icon.setId(NOTIFICATION_ICON_ID);
		messageTextView.setId(NOTIFICATION_MESSAGE_ID);
		titleTextView.setId(NOTIFICATION_TITLE_ID);

		// The 35 dp width is truncated to whole pixels after scaling.
		iconParams = new LayoutParams((int) (ICON_WIDTH * dm.density), (int) (ICON_WIDTH * dm.density));
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		iconParams.leftMargin = (int) (5 * dm.density);
		addView(icon, iconParams);

		titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RIGHT_OF, NOTIFICATION_ICON_ID);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		titleParams.leftMargin = (int) (5 * dm.density);
		addView(titleTextView, titleParams);

		messageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		messageParams.addRule(RIGHT_OF, NOTIFICATION_ICON_ID);
		// Puts the message under the title; both take the rest of the width to the right of the
		// icon.
		messageParams.addRule(BELOW, NOTIFICATION_TITLE_ID);
		messageParams.leftMargin = (int) (5 * dm.density);
		addView(messageTextView, messageParams);

	}

}
