/*
 * Builds the menu of received data types that ShareMyDataTranAdapter shows. Contacts and SMS are
 * always listed first. Then one background thread per media folder counts its files and posts the
 * count with the folder's type index, and the handler appends a row for each type whose folder is
 * not empty. Rows appear in the order the threads finish, not in the order loadData is called, and
 * the adapter is reset after each message.
 */
package com.example.xender.exchange.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.exchange.adapter.ShareMyDataTranAdapter;
import com.example.xender.exchange.bean.TypeInfo;
import com.example.xender.exchange.utils.ExShareFileUtil;

import java.io.File;
import java.util.ArrayList;

public class ShowMyDataActivity extends BaseActivity implements
		View.OnClickListener {

	private ShareMyDataTranAdapter adapter;
	/**
	 * Changed only on the main thread, directly in loadArrayType and from the handler, so the
	 * worker threads never touch it.
	 */
	private ArrayList<TypeInfo> infos = new ArrayList<TypeInfo>();
	private ListView lvData;
	private TextView buding_set_top_textView;
	private Button buding_set_title_view_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout(
				"buding_share_mydata_tran"));
		init();
		loadArrayType();
	}

	public void init() {
		buding_set_title_view_back = (Button) findViewById(MyApplication
				.resourceExchange.getid("buding_set_title_view_back"));
		buding_set_title_view_back.setOnClickListener(this);
		buding_set_top_textView = (TextView) findViewById(MyApplication
				.resourceExchange.getid("buding_set_top_textView"));
		buding_set_top_textView
				.setText(getString(MyApplication.resourceExchange.getstring(
						"buding_share_file_view_select")));
		lvData = (ListView) findViewById(MyApplication.resourceExchange.getid(
				"buding_share_mydata_lv"));
		adapter = new ShareMyDataTranAdapter(this, infos);
		lvData.setAdapter(adapter);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	public void loadArrayType() {
		infos.add(getTypeInfo(TypeInfo.CONTACT, getString(MyApplication
				.resourceExchange.getstring("buding_contact_person"))));
		infos.add(getTypeInfo(TypeInfo.SMS, getString(MyApplication
				.resourceExchange.getstring("buding_sms"))));
		// Each call starts its own thread. A missing folder posts nothing, so its type never
		// appears.
		loadData(3);
		loadData(2);
		loadData(0);
		loadData(1);
	}

	private void loadData(final int type) {
		new Thread() {
			public void run() {
				int size = 0;
				File file = new File(ExShareFileUtil.getShareFileUtil()
						.getHuanJiPath(type));
				if (file.exists() && file.isDirectory()) {
					File[] files = file.listFiles();
					// An empty folder still posts a count of 0, which adds no row but still resets
					// the adapter.
					if (files.length > 0) {
						size = files.length;
					}
					// The type index travels as what and the boxed count as obj, which the handler
					// unboxes.
					handler.obtainMessage(type, size).sendToTarget();
				}

			};
		}.start();

	}

	// 按目录中的文件数量决定是否添加对应类型
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int size = (Integer) msg.obj;
			// Index 0 maps to music, 1 to video, 2 to photo and 3 to app; each is the same index
			// that loadData passed to getHuanJiPath.
			switch (msg.what) {
			case 0:
				if (size > 0) {
					infos.add(getTypeInfo(
							TypeInfo.MUSIC,
							getString(MyApplication
									.resourceExchange
									.getstring(
											"buding_share_send_top_type01_text"))));
				}
				break;
			case 1:
				if (size > 0) {
					infos.add(getTypeInfo(
							TypeInfo.VIDEO,
							getString(MyApplication
									.resourceExchange
									.getstring(
											"buding_share_send_top_type04_text"))));
				}
				break;
			case 2:
				if (size > 0) {
					infos.add(getTypeInfo(
							TypeInfo.PHOTO,
							getString(MyApplication
									.resourceExchange
									.getstring(
											"buding_share_send_top_type03_text"))));
				}
				break;
			case 3:
				if (size > 0) {
					infos.add(getTypeInfo(
							TypeInfo.APP,
							getString(MyApplication
									.resourceExchange
									.getstring(
											"buding_share_send_top_type00_text"))));
				}
				break;
			default:
				break;
			}
			adapter.reSetData(infos);
		}
	};

	/**
	 * Fills only type and name; the other TypeInfo fields keep their defaults.
	 */
	public TypeInfo getTypeInfo(int type, String name) {
		TypeInfo info = new TypeInfo();
		info.type = type;
		info.name = name;
		return info;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MyApplication.resourceExchange.getid(
				"buding_set_title_view_back")) {
			finish();
		}
	}
}
