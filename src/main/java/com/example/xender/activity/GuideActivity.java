package com.example.xender.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.view.ScrollerView;

/**
 * Shows helpPageCount full-screen guide images in a ScrollerView. Leaving the last page, by
 * tapping it or scrolling past it, opens SetInformationActivity.
 */
public class GuideActivity extends BaseActivity {
	/**
	 * 创建一个存放指示图片控件的数组
	 */
	private ImageView[] imageViews;
	private ScrollerView scrollerView;// 自定义滑动页
	private ImageView imageView;
	private ViewGroup group;
	private static int currentPage;
	private int helpPageCount = 3;
	private Button guide_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, which the layout selection below calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		int W = mDisplayMetrics.widthPixels; // 屏幕宽度
		int H = mDisplayMetrics.heightPixels; // 屏幕高度

		// Layouts match only exact pixel sizes. 1080x1920 reuses the 720 layout, and every other
		// size, including landscape, gets the generic one.
		if (W == 320 && H == 480)
			setContentView(MyApplication.resourceExchange
					.getlayout("buding_help_320"));
		else if (W == 540 && H == 960)
			setContentView(MyApplication.resourceExchange
					.getlayout("buding_help_540"));
		else if (W == 720 && H == 1280)
			setContentView(MyApplication.resourceExchange
					.getlayout("buding_help_720"));
		else if (W == 1080 && H == 1920)
			setContentView(MyApplication.resourceExchange
					.getlayout("buding_help_720"));
		else
			setContentView(MyApplication.resourceExchange
					.getlayout("buding_help"));
		// The pages are built once; a pause and resume keeps them.
		init();
	}

	// this is set the guide pages
	public View getView(int num) {

		// Builds one page for each index from 0 to 2, and only page 2 reacts to a tap. Any other
		// index returns a page with an empty image.
		RelativeLayout mLayout = new RelativeLayout(this);
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView imageView = new ImageView(this);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(rp);

		switch (num) {
		case 0:
			imageView.setImageResource(MyApplication.resourceExchange
					.getdrawable("buding_guide01"));
			break;

		case 1:
			imageView.setImageResource(MyApplication.resourceExchange
					.getdrawable("buding_guide02"));
			break;

		case 2:
			imageView.setImageResource(MyApplication.resourceExchange
					.getdrawable("buding_guide03"));
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GuideActivity.this,
							SetInformationActivity.class);
					startActivity(intent);
					finish();
				}
			});
			break;
		}
		mLayout.addView(imageView);
		return mLayout;
	}

	private void init() {
		// helpPageCount must match the pages getView can fill. It also sizes the dot array that
		// the page listener indexes.
		imageViews = new ImageView[helpPageCount];
		scrollerView = (ScrollerView) findViewById(MyApplication.resourceExchange
				.getid("buding_guidePages"));
		scrollerView.setFullTouch(true);
		for (int i = 0; i < helpPageCount; i++) {
			scrollerView.addView(getView(i));
			imageView = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置各点底部图标的间隔边距 (左上右下)
			lp.setMargins(7, 0, 7, 0);
			imageView.setLayoutParams(lp);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(MyApplication.resourceExchange
								.getdrawable("buding_current_dot"));
			} else {
				imageViews[i]
						.setBackgroundResource(MyApplication.resourceExchange
								.getdrawable("buding_dot"));
			}

		}

		scrollerView.setPageListener(new ScrollerView.PageListener() {
			@Override
			public void page(int page) {
				currentPage = page;
				// An index of helpPageCount is one past the last guide page, so scrolling beyond
				// it ends the guide. Any other value must lie between 0 and helpPageCount - 1, or
				// the imageViews indexing throws.
				if (currentPage == helpPageCount) {
					finish();
					Intent intent = new Intent(GuideActivity.this,
							SetInformationActivity.class);
					startActivity(intent);
				} else {
					for (int i = 0; i < imageViews.length; i++) {
						// Leaves only the current page's dot highlighted.
						imageViews[currentPage]
								.setBackgroundResource(MyApplication.resourceExchange
										.getdrawable("buding_current_dot"));
						if (currentPage != i) {
							imageViews[i]
									.setBackgroundResource(MyApplication.resourceExchange
											.getdrawable("buding_dot"));
						}
					}
				}

			}
		});
	}
}
