/*
 * Scrollable middle section of the detail screen: a title, a description held to two lines, and an
 * image below it. At the right of the title sits a toggle made of an arrow image and a text.
 * Clicking either part flips isMore, which switches the description between 2 and 20 lines and
 * swaps the toggle's text and image. Callers supply the content through getSoftMessage and
 * getGallery.
 */
package com.talvifen.media.ad.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvifen.media.ad.util.AllUtil;

/**
 * 详情界面中部，展示显示大图和介绍
 */
public class SoftDetailMid extends ScrollView implements View.OnClickListener {
	private Context context;
	private RelativeLayout layout;
	private TextView softTitle;
	private ImageView gallery;
	private TextView softMessage;
	private ImageView moreImage;
	private TextView moreText;
	/**
	 * True while the description is expanded. It starts false to match the two-line state set in
	 * init.
	 */
	private boolean isMore = false;

	public SoftDetailMid(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Ids come from 1999: title 1999, toggle image 2000, image 2002 and description 2004. The
	 * rules only need the ids they reference to differ.
	 */
	private void init() {
		layout = new RelativeLayout(getContext());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// A ScrollView takes one direct child, so every other view is added to this RelativeLayout
		// instead.
		addView(layout, layoutParams);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		titleParams
				.setMargins(
						(int) (10 * AllUtil.getScreenDensity(getContext())),
						(int) (5 * AllUtil.getScreenDensity(getContext())),
						0, 0);
		softTitle = new TextView(context);
		softTitle.setTextColor(Color.BLACK);
		softTitle.setId(1999);
		softTitle.setText("应用介绍");
		layout.addView(softTitle, titleParams);
		RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(
				(int) (15 * AllUtil.getScreenDensity(getContext())),
				(int) (13 * AllUtil.getScreenDensity(getContext())));
		// The toggle image lines up with the title's top at the right edge. The toggle text is
		// placed LEFT_OF it, so the image must have its id before moreTextParams refers to it.
		moreParams.addRule(RelativeLayout.ALIGN_TOP, softTitle.getId());
		moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		moreParams.setMargins(0, (int) (3 * AllUtil
				.getScreenDensity(getContext())),(int) (10 * AllUtil
				.getScreenDensity(getContext())), 0);
		moreImage = new ImageView(getContext());
		moreImage.setId(softTitle.getId() + 1);
		moreImage.setOnClickListener(this);
		moreImage
				.setBackgroundDrawable(AllUtil
						.getDrawableFromAssetsFile("advpic/app_more.png",context));
		layout.addView(moreImage, moreParams);
		moreImage.setOnClickListener(this);
		moreText = new TextView(getContext());
		moreText.setText("更多");
		RelativeLayout.LayoutParams moreTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		moreTextParams.addRule(RelativeLayout.ALIGN_TOP, softTitle.getId());
		moreTextParams.addRule(RelativeLayout.LEFT_OF, moreImage.getId());
		moreTextParams.setMargins(0,0,(int)(5*AllUtil.getScreenDensity(getContext())), 0);
		layout.addView(moreText, moreTextParams);
		moreText.setOnClickListener(this);
		RelativeLayout.LayoutParams messParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		messParams.addRule(RelativeLayout.BELOW, softTitle.getId());
		messParams
				.setMargins(
						(int) (10 * AllUtil.getScreenDensity(getContext())),
						(int) (5 * AllUtil.getScreenDensity(getContext())),
						(int) (10 * AllUtil.getScreenDensity(getContext())),
						0);
		softMessage = new TextView(context);
		softMessage.setId(softTitle.getId() + 5);
		softMessage.setTextColor(Color.BLACK);
		softMessage.setMaxLines(2);
		layout.addView(softMessage, messParams);
		RelativeLayout.LayoutParams galleryPars = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The image sits below the description, so expanding the text pushes the image down and
		// the ScrollView scrolls the taller content.
		galleryPars.addRule(RelativeLayout.BELOW, softMessage.getId());
		galleryPars.setMargins(
				0,
				(int) (0 * AllUtil.getScreenDensity(getContext())),
				0, 0);
		gallery = new ImageView(context);
		gallery.setId(softTitle.getId() + 3);
		layout.addView(gallery, galleryPars);
	}

	public TextView getSoftMessage() {
		return softMessage;
	}

	public ImageView getGallery() {
		return gallery;
	}

	/**
	 * Only the toggle image or toggle text count; any other view that uses this listener is
	 * ignored. The flag flips in both branches, so clicks alternate between expand and collapse.
	 */
	@Override
	public void onClick(View v) {
		if (v == moreImage || v == moreText)
			if (isMore) {
				isMore = false;
				showLess();
			} else {
				showMore();
				isMore = true;
			}
	}

	/**
	 * 20 is a cap, not a fixed height: a shorter description stays at its own line count.
	 */
	private void showMore() {
		moreText.setText("收起");
		moreImage
				.setBackgroundDrawable(AllUtil
						.getDrawableFromAssetsFile("advpic/app_less.png",context));
		softMessage.setMaxLines(20);
		invalidate();
	}

	/**
	 * Restores the collapsed state that init sets up.
	 */
	private void showLess() {
		moreText.setText("更多");
		moreImage
				.setBackgroundDrawable(AllUtil
						.getDrawableFromAssetsFile("advpic/app_more.png",context));
		softMessage.setMaxLines(2);
		invalidate();
	}

}
