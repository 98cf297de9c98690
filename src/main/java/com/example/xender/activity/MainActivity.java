/*
 * Builds the three tabs, selects home, and keeps the path passed in the "intentFilePath" extra
 * until the home fragment can take it. onResume is where the path is sent, through the static
 * MainHomeFragment instance, and the path is cleared so it goes out only once. Other code reaches
 * this activity through the static context field to show or hide the rocket view.
 */
package com.example.xender.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.BaseInfo;
import com.example.xender.fragment.MainHomeFragment;
import com.example.xender.service.GfiveService;

import java.io.File;

/**
 * Top screen: a TabHost of three activity tabs, sort (MainSortActivity), home (MainHomeActivity)
 * and settings (MainSettingActivity). It opens on the home tab, shows a small "rocket" mark while
 * a connection is being made, and sends a file handed over in the "intentFilePath" extra.
 */
public class MainActivity extends TabActivity {

	/**
	 * Set on every onCreate, so it refers to the instance created most recently.
	 */
	public static MainActivity context;
	public TabHost tabHost;

	/**
	 * Tab indexes follow the order of addTab below. The sort tab must stay at 0, because the home
	 * fragment calls setCurrentTab(0) for it.
	 */
	public static final int INDEX_SORT_PHONE = 0;
	public static final int INDEX_HOME_PHONE = 1;

	private View rocket;
	// Path of a file shared into the app; sent once the home fragment exists, then cleared.
	private String intentFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Added to the shared list of live screens here and removed again in onDestroy.
		MyApplication.activitys.add(this);
		setContentView(MyApplication.resourceExchange.getlayout("buding_main_tab"));
		rocket = findViewById(MyApplication.resourceExchange.getid("buding_main_rocket"));
		tabHost = getTabHost();
		addTab("SORT", "buding_tab_sort", MainSortActivity.class);
		addTab("HOME", "buding_tab_home", MainHomeActivity.class);
		addTab("SETTING", "buding_tab_setting", MainSettingActivity.class);
		// Index 1 is home only because home is the second addTab call below.
		tabHost.setCurrentTab(INDEX_HOME_PHONE);

		// Null when the activity was started without the extra, and onResume then does nothing.
		intentFilePath = getIntent().getStringExtra("intentFilePath");
		// 客户端启动上报数据到服务器
		startService(new Intent(this, GfiveService.class));
	}

	/**
	 * label is a resource name, not the text shown: resourceExchange turns it into a string id,
	 * which getString then resolves.
	 */
	private void addTab(String tag, String label, Class<?> cls) {
		tabHost.addTab(tabHost.newTabSpec(tag)
				.setIndicator(getString(MyApplication.resourceExchange.getstring(label)))
				.setContent(new Intent(this, cls)));
	}

	@Override
	protected void onResume() {
		// The tab activities are resumed inside super.onResume, so the home fragment is built by
		// the time the shared file is handed to it.
		super.onResume();
		// If the fragment is not built yet, the path is kept and tried again on the next resume.
		if (intentFilePath != null && intentFilePath.length() > 0 && MainHomeFragment.mainHomeFragment != null) {
			BaseInfo info = new BaseInfo();
			info.setPath(intentFilePath);
			info.setFullName(new File(intentFilePath).getName());
			// Cleared before the send, so a later resume cannot send the same file a second time.
			intentFilePath = null;
			MainHomeFragment.mainHomeFragment.sendOneData(info);
			MainHomeFragment.info = info;
		}
	}

	public void setRocketVisible() {
		rocket.setVisibility(View.VISIBLE);
	}

	public void setRocketGone() {
		rocket.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		MyApplication.activitys.remove(this);
		super.onDestroy();
	}
}
