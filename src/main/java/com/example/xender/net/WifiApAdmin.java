/*
 * Wraps WifiManager for this app's hotspot and client roles: toggling Wi-Fi, opening or closing an
 * open hotspot, scanning for peer hotspots and joining one. Two java.util.Timer objects run the
 * periodic scan and the connect checks on their own background threads. They report only through
 * the Handler given at construction, so UI work belongs on the handler's thread. Each start method
 * cancels its own earlier timer. Callers must call stopScanTimer and stopConnectTimer when done,
 * or the timers keep running.
 */
package com.example.xender.net;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.Toast;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.exchange.model.PhoneScoketBiz;
import com.example.xender.utils.Constant;
import com.example.xender.utils.Mlog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 热点和wifi管理：开关热点（指定SSID的开放热点）、开关wifi、定时扫描"GFIVE"热点、定时连接指定热点.
 * Results go to the given Handler as Constant codes 13 (SSID list), 14 (own IP), 15 (connected)
 * and 33 (target not found). It never posts 0-5, which its callers use for their own messages.
 */
public class WifiApAdmin {
	private static final String TAG = "WifiApAdmin";
	private static final int CONNECT_PERIOD = 1000;

	private Context context;
	private Handler handler;
	private WifiManager wifiManager;
	/**
	 * Used only by getAPIP.
	 */
	private PhoneScoketBiz phoneScoketBiz = new PhoneScoketBiz();

	private Timer scanTimer;
	private Timer connectTimer;
	// Network id added for the SSID being joined, -1 until addNetwork succeeds.
	private int connectNetId = -1;

	public WifiApAdmin(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Scans every period ms and posts 13 with the SSIDs that start with Constant.WIFI_PRE, prefix
	 * removed, each once.
	 */
	public void scanWifi(int period) {
		// Cancels any running scan first, so two timers never post lists at the same time.
		stopScanTimer();
		scanTimer = new Timer();
		scanTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// startScan only requests a new scan, and getScanResults right after it returns
				// the last finished results, so each list reflects the previous round.
				wifiManager.startScan();
				List<String> list = new ArrayList<String>();
				List<ScanResult> results = wifiManager.getScanResults();
				if (results != null) {
					for (ScanResult result : results) {
						if (result.SSID != null && result.SSID.startsWith(Constant.WIFI_PRE)) {
							// If the prefix were "AB", the SSID "ABtom" seen from two radios gives
							// a single "tom".
							String name = result.SSID.substring(Constant.WIFI_PRE.length());
							if (!list.contains(name)) {
								list.add(name);
							}
						}
					}
				}
				// A list is posted on every tick, even when it is empty, so the receiver can drop
				// hotspots that have gone away.
				handler.obtainMessage(Constant.MSG_SEND_AP_WIFI_SCAN_OK, list).sendToTarget();
			}
		}, 0, period);
	}

	public void stopScanTimer() {
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
	}

	/**
	 * Joins the open network ssid, checking once a second. Each tick posts 33 while ssid is not in
	 * the scan results, or 15 and then 14 (this phone's IP) once connected to it with an address.
	 * The callers stop the timer themselves.
	 */
	public void startConnectTimer(final String ssid) {
		stopConnectTimer();
		// Reset so a new target gets its own network entry instead of reusing the id added for an
		// earlier SSID.
		connectNetId = -1;
		connectTimer = new Timer();
		connectTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				WifiInfo info = wifiManager.getConnectionInfo();
				// getSSID returns the name in double quotes, so the target is quoted before
				// comparing; for example, ssid Tom matches "\"Tom\"".
				boolean onTarget = info != null && ("\"" + ssid + "\"").equals(info.getSSID());
				// An IP of 0 means there is no address yet. Once joined with an address, this
				// branch posts again on every tick until the timer is stopped.
				if (onTarget && info.getIpAddress() != 0) {
					handler.sendEmptyMessage(Constant.MSG_SEND_AP_WIFI_CONNECTED_CHANGE_STATE);
					handler.obtainMessage(Constant.MSG_SEND_AP_WIFI_CONNECTED,
							Formatter.formatIpAddress(info.getIpAddress())).sendToTarget();
					return;
				}
				if (onTarget) {
					// Joined, still waiting for an address.
					return;
				}
				if (!isInScanResults(ssid)) {
					// The scan is refreshed so a later tick can see the hotspot once it appears.
					wifiManager.startScan();
					handler.sendEmptyMessage(Constant.MSG_SEND_SCAN_WIFI_AP_NOT_FOUND);
					return;
				}
				// The network is added and enabled only once per startConnectTimer, and later
				// ticks wait for the join. If addNetwork answered -1, the next tick tries again.
				if (connectNetId == -1) {
					connectNetId = addOpenNetwork(ssid);
					if (connectNetId != -1) {
						// Passing true to enableNetwork disables the other configured networks, so
						// the device moves to this one.
						wifiManager.enableNetwork(connectNetId, true);
						wifiManager.reconnect();
					}
				}
			}
		}, 0, CONNECT_PERIOD);
	}

	public void stopConnectTimer() {
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
	}

	private boolean isInScanResults(String ssid) {
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				// Exact match on the raw SSID, which has none of the quotes that getSSID adds.
				if (ssid.equals(result.SSID)) {
					return true;
				}
			}
		}
		return false;
	}

	// An open network (no key). addNetwork answers -1 when the system refuses it.
	private int addOpenNetwork(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects a text SSID wrapped in double quotes.
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return wifiManager.addNetwork(config);
	}

	/**
	 * The hotspot's address as seen from this phone (the DHCP server).
	 */
	public String getAPIP() {
		return phoneScoketBiz.getAPIP();
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * The hidden WifiManager.isWifiApEnabled, through reflection; false when it cannot be called.
	 */
	public boolean isWifiApEnabled() {
		try {
			Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
			// The result is unboxed here, so a null return throws inside the try and the method
			// ends with false.
			return (Boolean) method.invoke(wifiManager);
		} catch (Exception e) {
			Mlog.e(TAG, "isWifiApEnabled: " + e);
		}
		return false;
	}

	public boolean setWifiApEnabled(boolean enabled) {
		// Uses the app-wide SSID that MyApplication provides.
		return setWifiApEnabled(MyApplication.getSSID(), enabled);
	}

	/**
	 * Opens or closes an open (no password) hotspot named ssid through the hidden
	 * WifiManager.setWifiApEnabled, turning Wi-Fi off first when opening. As in
	 * MyHttpServerActivity, any failure (the method is gone on current Android) ends here with
	 * false; a failed open is also shown as a toast.
	 */
	public boolean setWifiApEnabled(String ssid, boolean enabled) {
		if (enabled) {
			// Client Wi-Fi is turned off before the hotspot opens, and nothing turns it back on if
			// the open fails.
			wifiManager.setWifiEnabled(false);
		}
		try {
			WifiConfiguration config = new WifiConfiguration();
			// Unlike in addOpenNetwork, the SSID is passed here without quotes.
			config.SSID = ssid;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			return (Boolean) method.invoke(wifiManager, config, enabled);
		} catch (Exception e) {
			Mlog.e(TAG, "setWifiApEnabled: " + e);
			if (enabled) {
				// Callers run this on worker threads, so the toast goes through the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, MyApplication.resourceExchange.getstring("buding_share_wifi_no6"), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		// Reached only after an exception, because a successful invoke returns from inside the
		// try.
		return false;
	}
}
