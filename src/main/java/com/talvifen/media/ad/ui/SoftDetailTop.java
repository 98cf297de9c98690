/*
 * Builds the header of the detail screen. It has a 35 dp name strip, a 60 dp icon on the left and
 * a 100×40 dp install button on the right. Title, version and size lines are stacked between the
 * icon and the button, a rating bar sits under the button, and a 20 dp bottom strip holds a SafeUI
 * row and a download-count label. init wires every view once with RelativeLayout rules keyed on
 * view ids, so each id must be set before a later rule refers to it. The class fills in no
 * content; callers set text, images and rating through the getters.
 */
package com.talvifen.media.ad.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.media.ad.util.AllUtil;

public class SoftDetailTop extends RelativeLayout {
	private Context context;
	private TextView softName;
	private MyRationBar ratingBar;
	private ImageView icon;
	private TextView softSize;
	private TextView downloadCount;
	private RelativeLayout bottomLayout;
	private SafeUI safeUi;
	private TextView tuijian;
	private Button downBtn;
	private TextView softTitle;
	private TextView softVersion;

	public SoftDetailTop(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Ids chain from 3000: softName 3000, icon 3001, downBtn 3002, softTitle 3003, softVersion
	 * 3004, softSize 3005, ratingBar 3006. Each BELOW, RIGHT_OF, LEFT_OF and ALIGN rule points at
	 * an id set earlier in this method, so reordering the steps breaks the layout.
	 */
	private void init() {
		RelativeLayout.LayoutParams softNameParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				(int) (35 * AllUtil.getScreenDensity(context)));
		softNameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		softNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		softName = new TextView(context);
		softName.setId(3000);
		softName.setTextSize(18);
		softName.setGravity(Gravity.CENTER);
		softName.setTextColor(Color.rgb(0, 0, 0));
		softName.setBackgroundDrawable(AllUtil.getDrawableFromAssetsFile(
				"advpic/app_top_title.png",context));
		softName.setMaxLines(1);
		addView(softName, softNameParams);
		// The icon is square, for example 90×90 px at density 1.5.
		int iconWid = (int) (60 * AllUtil.getScreenDensity(context));
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				iconWid, iconWid);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		iconParams.addRule(RelativeLayout.BELOW, softName.getId());
		iconParams.setMargins(
				(int) (10 * AllUtil.getScreenDensity(context)),
				(int) (5 * AllUtil.getScreenDensity(context)),
				0, 0);
		icon = new ImageView(context);
		// An asset placeholder is shown until a caller sets the real icon through getIcon.
		icon.setImageBitmap(AllUtil.getImageFromAssetsFile(
				"advpic/common_app_icon.png",context));
		icon.setId(softName.getId() + 1);
		addView(icon, iconParams);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				(int) (100 * AllUtil.getScreenDensity(context)),
				(int) (40 * AllUtil.getScreenDensity(context)));
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		btnParams.addRule(RelativeLayout.BELOW, softName.getId());
		btnParams.setMargins(0, (int) (5 * AllUtil
				.getScreenDensity(context)), (int) (10 * AllUtil
				.getScreenDensity(context)), 0);
		downBtn = new Button(context);
		downBtn.setText("免费安装");
		downBtn.setTextColor(Color.rgb(255, 255, 255));
		downBtn.setTextSize(16);
		downBtn.setFocusable(false);
		downBtn.setBackgroundDrawable(AllUtil.newSelector(context,
				"advpic/replace_bg_normal.9.png",
				"advpic/replace_bg_press.9.png",
				"advpic/replace_bg_press.9.png",
				"advpic/replace_bg_press.9.png", true));
		downBtn.setPadding(
				(int) (0 * AllUtil.getScreenDensity(context)),
				0, 0, 0);
		downBtn.setId(icon.getId() + 1);
		addView(downBtn, btnParams);
		RelativeLayout.LayoutParams softTitleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// RIGHT_OF the icon and LEFT_OF the button bound the title's width, and one max line keeps
		// it from pushing down the version and size lines.
		softTitleParams.addRule(RelativeLayout.LEFT_OF, downBtn.getId());
		softTitleParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		softTitleParams.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
		softTitleParams.setMargins(
				(int) (5 * AllUtil.getScreenDensity(context)),
				(int) (3 * AllUtil.getScreenDensity(context)),
				(int) (5 * AllUtil.getScreenDensity(context)), 0);
		softTitle = new TextView(context);
		softTitle.setId(downBtn.getId() + 1);
		softTitle.setTextSize(14);
		softTitle.setTextColor(Color.rgb(0, 0, 0));
		softTitle.setMaxLines(1);
		addView(softTitle, softTitleParams);
		softVersion = new TextView(context);
		RelativeLayout.LayoutParams softVersionParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		softVersionParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		softVersionParams.addRule(RelativeLayout.BELOW, softTitle.getId());
		softVersionParams.setMargins(0, 0,
				(int) (5 * AllUtil.getScreenDensity(context)), 0);
		softVersion.setTextSize(12);
		softVersionParams.setMargins(
				(int) (5 * AllUtil.getScreenDensity(context)),
				(int) (-1 * AllUtil.getScreenDensity(context)),
				(int) (5 * AllUtil.getScreenDensity(context)), 0);
		softVersion.setId(softTitle.getId() + 1);
		softVersion.setTextColor(Color.rgb(102, 102, 102));
		softVersion.setMaxLines(2);
		addView(softVersion, softVersionParams);
		softSize = new TextView(context);
		RelativeLayout.LayoutParams softSizeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		softSizeParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		softSizeParams.addRule(RelativeLayout.BELOW, softVersion.getId());
		softSizeParams.setMargins(0, 0,
				(int) (5 * AllUtil.getScreenDensity(context)), 0);
		softSize.setTextSize(12);
		// As with softVersion, this call overrides the margins set just above, so the line sits 1
		// dp closer to the version line.
		softSizeParams.setMargins(
				(int) (5 * AllUtil.getScreenDensity(context)),
				(int) (-1 * AllUtil.getScreenDensity(context)),
				(int) (5 * AllUtil.getScreenDensity(context)), 0);
		softSize.setId(softVersion.getId() + 1);
		softSize.setTextColor(Color.rgb(102, 102, 102));
		softSize.setMaxLines(2);
		addView(softSize, softSizeParams);
		RelativeLayout.LayoutParams ratingBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The rating bar sits under the button and its left edge lines up with the button's left
		// edge.
		ratingBarParams.addRule(RelativeLayout.BELOW, downBtn.getId());
		ratingBarParams.addRule(RelativeLayout.ALIGN_LEFT, downBtn.getId());
		ratingBarParams.setMargins(0, (int) (3 * AllUtil
				.getScreenDensity(context)), 0, 0);
		ratingBar = new MyRationBar(context);
		ratingBar.setId(softSize.getId() + 1);
		addView(ratingBar, ratingBarParams);
		bottomLayout = new RelativeLayout(context);
		// SafeUI gets a fixed 140×15 dp box. Its last icon ends near 8.6×13 + 14 ≈ 126 dp and its
		// icons are 14 dp tall, so the drawn row fits inside the box.
		RelativeLayout.LayoutParams safeUiParams = new RelativeLayout.LayoutParams(
				(int) (140 * AllUtil.getScreenDensity(context)),
				(int) (15 * AllUtil.getScreenDensity(context)));
		safeUiParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		safeUiParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		safeUiParams.setMargins(
				(int) (10 * AllUtil.getScreenDensity(context)),
				0, (int) (5 * AllUtil.getScreenDensity(context)),
				0);
		safeUi = new SafeUI(context);
		bottomLayout.addView(safeUi, safeUiParams);
		downloadCount = new TextView(context);
		RelativeLayout.LayoutParams downcountParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The download count is right-aligned and centred vertically in the strip, opposite
		// SafeUI. It is white, to stand out on the strip's background image.
		downcountParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		downcountParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		downloadCount.setTextSize(13);
		downcountParams.setMargins(0, 0,
				(int) (10 * AllUtil.getScreenDensity(context)),
				0);
		downloadCount.setTextColor(Color.rgb(255, 255, 255));
		downloadCount.setMaxLines(1);
		bottomLayout.addView(downloadCount, downcountParams);
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				(int) (20 * AllUtil.getScreenDensity(context)));
		// The strip is pinned to the parent's bottom with a 10 dp top margin. It is 20 dp high,
		// and both of its children are centred vertically in it.
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bottomLayoutParams.setMargins(
				0,
				(int) (10 * AllUtil.getScreenDensity(context)), 0,
				0);
		bottomLayout.setBackgroundDrawable(AllUtil
				.getDrawableFromAssetsFile("advpic/app_between_title.png",context));
		addView(bottomLayout, bottomLayoutParams);
	}

	public ImageView getIcon() {
		return icon;
	}

	public TextView getSoftName() {
		return softName;
	}

	public TextView getSoftSize() {
		return softSize;
	}

	public TextView getDownloadCount() {
		return downloadCount;
	}

	public TextView getTuijian() {
		return tuijian;
	}

	public Button getDownBtn() {
		return downBtn;
	}

	public MyRationBar getRatingBar() {
		return ratingBar;
	}

	public TextView getSoftTitle() {
		return softTitle;
	}

	/**
	 * Replaces only the reference that getSoftTitle returns. The view added in init stays in the
	 * layout and keeps its rules.
	 */
	public void setSoftTitle(TextView softTitle) {
		this.softTitle = softTitle;
	}

	public TextView getSoftVersion() {
		return softVersion;
	}

	/**
	 * Like setSoftTitle, this swaps the stored reference without touching the view already in the
	 * layout.
	 */
	public void setSoftVersion(TextView softVersion) {
		this.softVersion = softVersion;
	}

}
