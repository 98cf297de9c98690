/*
 * Shows a full-screen list of recommended apps, with a top bar holding a back button and a centred
 * title, and below it a list filled from the locally stored app records. The tracking id from the
 * launching intent is passed to the adapter and sent along with each tapped item. Tapping an item
 * logs the behaviour and opens the detail screen for that app's id. All views are built in code
 * and given fixed ids so the relative layout rules can refer to one another.
 */
package com.talvifen.media.ad.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talvifen.media.ad.bean.AllSoftInfo;
import com.talvifen.media.ad.dao.AllSoftDao;
import com.talvifen.media.ad.util.AllUtil;
import com.talvifen.media.users.analysis.DataCollect;

import java.util.List;

public class SoftWallActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rootView;
	private RelativeLayout topView;
	private Button backBtn;
	private ListView softWall;
	private TextView title;
	private List<AllSoftInfo> softs;
	private String advId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = new RelativeLayout(this);
		this.setContentView(rootView);
		init();
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		}
	}

	private void init() {
		softWall = new ListView(this);

		// May be null when the caller sent no extra; it is forwarded unchanged to the adapter, the
		// analytics call and the detail screen.
		advId = getIntent().getStringExtra("data_collect_id");

		int topHeight = (int) (48 * AllUtil.getScreenDensity(this));
		RelativeLayout.LayoutParams topViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, topHeight);
		topViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		topViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		topView = new RelativeLayout(this);
		// The ids are fixed so the list's BELOW rule can name the bar: bar 999, back button 1000,
		// list 1001.
		topView.setId(999);
		topView.setBackgroundDrawable(AllUtil.getDrawableFromAssetsFile(
				"advpic/soft_all_top.png", this));
		rootView.addView(topView, topViewParams);

		int backHeight = (int) (35 * AllUtil.getScreenDensity(this));
		int backWidth = (int) (60 * AllUtil.getScreenDensity(this));
		RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(
				backWidth, backHeight);
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		backBtnParams
				.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// At density 2.0 the back button is 120 by 70 px with a 20 px left margin.
		backBtnParams.leftMargin = (int) (10 * AllUtil.getScreenDensity(this));
		backBtn = new Button(this);
		backBtn.setText("返回");
		backBtn.setTextSize(13.0f);
		backBtn.setTextColor(Color.rgb(255, 255, 255));
		backBtn.setId(topView.getId() + 1);
		backBtn.setOnClickListener(this);
		topView.addView(backBtn, backBtnParams);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		title = new TextView(this);
		title.setText("精品推荐");
		title.setTextSize(20.f);
		title.setTextColor(Color.rgb(255, 255, 255));
		topView.addView(title, titleParams);

		RelativeLayout.LayoutParams softWallParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		softWallParams.addRule(RelativeLayout.BELOW, topView.getId());
		softWall.setId(backBtn.getId() + 1);
		rootView.addView(softWall, softWallParams);

		// The same list instance backs both the adapter and the click handler, so a clicked
		// position maps straight into softs.
		softs = AllSoftDao.getAllSortInfos(this);
		SoftWallAdapter adapter = new SoftWallAdapter(softs, this, advId);
		softWall.setBackgroundColor(Color.argb(240, 240, 240, 240));
		softWall.setAdapter(adapter);
		// A transparent cache colour hint keeps the list's custom background from being replaced
		// by a solid fill while scrolling.
		softWall.setCacheColorHint(Color.alpha(0));
		softWall.setDividerHeight(2);
		softWall.setDivider(AllUtil.getDrawableFromAssetsFile("advpic/div.png",
				this));
		softWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every item tap is logged as a download operation before navigating, whether or
				// not the user goes on to download.
				DataCollect.submitUserBehavior(SoftWallActivity.this,
						"op_download",
						"info_data_softdetail", advId);

				Intent intent = new Intent(SoftWallActivity.this,
						SoftWallDetailActivity.class);
				// The detail screen receives the app id under ADVERTISEMENT_ID, along with the
				// same tracking id this screen was launched with.
				intent.putExtra("ADVERTISEMENT_ID", softs.get(position)
						.getSoftId());
				intent.putExtra("data_collect_id", advId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Both lifecycle overrides only call through to the superclass.
	 */
	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}
}
