/*
 * Lists the files received for one data type and opens the one the user taps. The type index from
 * the launching intent picks both the title and the folder. A background thread reads the folder
 * and posts the file list to a handler, which fills the adapter and swaps the loading view for the
 * list.
 */
package com.example.xender.exchange.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.exchange.adapter.ShowDataAdapter;
import com.example.xender.exchange.bean.ShowInfo;
import com.example.xender.exchange.utils.ExShareFileUtil;

import java.io.File;
import java.util.ArrayList;

public class ShowDataActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView tvTitle;
	private Button btnBack;
	private ListView lvShow;
	private ShowDataAdapter adapter;

	// 加载动画
	private RelativeLayout loadingProgress;

	/**
	 * Indexed by the intent's type extra, so that value must lie between 0 and 3.
	 */
	private int[] titleIds = { MyApplication.resourceExchange.getstring(
			"buding_share_send_top_type01_text"),
			MyApplication.resourceExchange.getstring(
					"buding_share_send_top_type04_text"),
			MyApplication.resourceExchange.getstring(
					"buding_share_send_top_type03_text"),
			MyApplication.resourceExchange.getstring(
					"buding_share_send_top_type00_text") };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout(
				"buding_show_data_activity"));
		tvTitle = (TextView) findViewById(MyApplication.resourceExchange.getid(
				"buding_text"));
		// Defaults to 0 when the extra is missing.
		int type = getIntent().getIntExtra("type", 0);
		tvTitle.setText(getString(titleIds[type]));
		btnBack = (Button) findViewById(MyApplication.resourceExchange.getid(
				"buding_back"));
		btnBack.setOnClickListener(this);
		loadingProgress = (RelativeLayout) findViewById(MyApplication
				.resourceExchange.getid("buding_layout_loading"));
		loadingProgress.setVisibility(View.VISIBLE);
		lvShow = (ListView) findViewById(MyApplication.resourceExchange.getid(
				"buding_lv_show"));
		// Starts with no data; the handler supplies the list once the folder has been read.
		adapter = new ShowDataAdapter(null, this);
		lvShow.setAdapter(adapter);
		lvShow.setOnItemClickListener(this);

		initData(type);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MyApplication.resourceExchange.getid("buding_back")) {
			finish();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the tapped file using the path recorded when the folder was listed.
		ShowInfo info = adapter.getItem(position);
		ExShareFileUtil.getShareFileUtil().openFile(this, info.getPath());
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ArrayList<ShowInfo> list = (ArrayList<ShowInfo>) msg.obj;
			adapter.setData(list);
			loadingProgress.setVisibility(View.GONE);
			lvShow.setVisibility(View.VISIBLE);
		}
	};

	private void initData(final int type) {
		new Thread() {
			public void run() {
				ArrayList<ShowInfo> list = new ArrayList<ShowInfo>();
				File file = new File(ExShareFileUtil.getShareFileUtil()
						.getHuanJiPath(type));
				// When the folder is missing or is not a directory, no message is posted and the
				// loading view stays visible.
				if (file.exists() && file.isDirectory()) {
					File[] files = file.listFiles();
					// Each file's name, size in bytes, type and path are captured at listing time;
					// the directory is not watched afterwards.
					for (File f : files) {
						ShowInfo info = new ShowInfo();
						info.setName(f.getName());
						info.setSize(f.length());
						info.setType(type);
						info.setPath(f.getPath());
						list.add(info);
					}
					handler.obtainMessage(0, list).sendToTarget();
				}

			};
		}.start();

	}
}
