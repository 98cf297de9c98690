/*
 * Serves as the start screen for a phone exchange, where the user picks the new-phone or old-phone
 * role or opens the list of received data. On create it prepares the share folders, obtains the
 * WifiManager and passes it to ExchangeNetManager. On every resume it turns the hotspot off and
 * restores networking on a worker thread, then starts a Wi-Fi scan through ExChangeWifiApAdmin
 * unless one is already running. isSearchingAp tracks that scan: picking a role stops it, so
 * returning to this screen starts a fresh one.
 */
package com.example.xender.exchange.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.exchange.net.ExChangeWifiApAdmin;
import com.example.xender.exchange.net.ExchangeNetManager;
import com.example.xender.exchange.utils.ExShareFileUtil;
import com.example.xender.utils.Constant;

import java.lang.reflect.Method;

@SuppressLint("HandlerLeak")
public class SharePhoneActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the last created instance for getActivity; nothing in this class resets it.
	 */
	private static SharePhoneActivity activity = null;
	private TextView tvNewPhone, tvOldPhone;
	private TextView tv_msg = null;
	private Button back = null;
	private Button set_title_view_right;
	private WifiManager mWifiManager;
	private ExChangeWifiApAdmin mWifiApAdmin;
	private boolean isSearchingAp = false;

	/**
	 * Does no work of its own; it is only handed to ExChangeWifiApAdmin.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout(
				"buding_share_phone_main"));
		tv_msg = (TextView) findViewById(MyApplication.resourceExchange.getid(
				"buding_set_top_textView"));
		back = (Button) findViewById(MyApplication.resourceExchange.getid(
				"buding_set_title_view_back"));
		tv_msg.setText(getResources().getString(
				MyApplication.resourceExchange.getstring("buding_exchange_phone")));
		back.setOnClickListener(this);
		activity = this;

		ExShareFileUtil.getShareFileUtil().CreateAllFilePath();
		getWifiManager();
		ExchangeNetManager.initFee(this, mWifiManager);

		tvNewPhone = (TextView) findViewById(MyApplication.resourceExchange.getid(
				"buding_share_btn_newphone"));
		tvOldPhone = (TextView) findViewById(MyApplication.resourceExchange.getid(
				"buding_share_btn_oldphone"));
		tvNewPhone.setOnClickListener(this);
		tvOldPhone.setOnClickListener(this);

		set_title_view_right = (Button) findViewById(MyApplication
				.resourceExchange.getid("buding_set_title_view_right"));
		set_title_view_right.setVisibility(View.VISIBLE);
		set_title_view_right.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		// Runs asynchronously, so the scan below may start before the hotspot is off and
		// networking is restored.
		recoverNetStatus();
		if (!isSearchingAp) {
			isSearchingAp = true;
			mWifiApAdmin = new ExChangeWifiApAdmin(this, mHandler);
			mWifiApAdmin.scanWifi();
		}
		// Cleared on every resume, including returns from the role screens.
		Constant.isExchangeConnectedAp = false;
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int back = MyApplication.resourceExchange.getid(
				"buding_set_title_view_back");
		int newphone = MyApplication.resourceExchange.getid(
				"buding_share_btn_newphone");
		int oldphone = MyApplication.resourceExchange.getid(
				"buding_share_btn_oldphone");
		int right = MyApplication.resourceExchange.getid(
				"buding_set_title_view_right");
		int id = v.getId();
		if (id == back) {
			finish();
		} else if (id == newphone) {
			// The new-phone role also resets the user-name flag. Both roles clear stopExchange and
			// stop the scan before launching their screen.
			Constant.isPhoneGetUserNameOK = false;
			Constant.stopExchange = false;
			stopScaningAp();

			Intent intent = new Intent(SharePhoneActivity.this,
					ShareNewPhoneActivity.class);
			startActivity(intent);
		} else if (id == oldphone) {
			Constant.stopExchange = false;
			stopScaningAp();

			Intent intent = new Intent(SharePhoneActivity.this,
					ShareOldPhoneActivity.class);
			startActivity(intent);
		} else if (id == right) {
			Intent intent = new Intent(this, ShowMyDataActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		stopScaningAp();
		super.onDestroy();
	}

	public static SharePhoneActivity getActivity() {
		return activity;
	}

	private void stopScaningAp() {
		// isSearchingAp is cleared only when a scanner exists, which lets onResume start a new
		// scan after a role screen closes.
		if (mWifiApAdmin != null) {
			mWifiApAdmin.stopScanTimer();
			isSearchingAp = false;
		}
	}

	public void getWifiManager() {
		if (mWifiManager == null) {
			mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		}
	}

	/**
	 * 将打开的WiFi热点关闭
	 */
	public void recoverNetStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				setWifiApEnabled(false);
				ExchangeNetManager
						.recoverNetWorkDir(SharePhoneActivity.this, mWifiManager);
			}
		}).start();
	}

	/**
	 * 设置wifi热点是否可用
	 */
	public boolean setWifiApEnabled(boolean enabled) {
		if (mWifiManager == null) {
			mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		}
		// The Wi-Fi radio is set to the opposite of the requested hotspot state: enabled=false
		// turns Wi-Fi on and the hotspot off, and enabled=true turns Wi-Fi off before the hotspot
		// is switched on.
		if (enabled) {
			mWifiManager.setWifiEnabled(false);
		} else {
			mWifiManager.setWifiEnabled(true);//设置无线网卡是否可用
		}
		Method method = null;
		boolean apstatu = false;
		try {
			// 热点的配置类
			WifiConfiguration netConfig = new WifiConfiguration();
			netConfig.SSID = MyApplication.getSSID();
			// WifiManager's hotspot switch is not public, so it is found and called by reflection
			// with a configuration that holds only the app's SSID. Any failure is printed, and the
			// method then returns false.
			method = mWifiManager.getClass().getMethod("setWifiApEnabled",
					WifiConfiguration.class, boolean.class);// 设置wifi ap是否可用
			apstatu = (Boolean) method.invoke(mWifiManager, netConfig, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apstatu;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key events stop here; only Back acts, by finishing.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			break;
		}
		return true;
	}
}
