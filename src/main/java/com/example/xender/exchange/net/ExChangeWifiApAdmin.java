/*
 * Adds a no-argument scanWifi that starts WifiApAdmin's repeating scan with a fixed 500 ms period;
 * everything else is inherited.
 */
package com.example.xender.exchange.net;

import android.content.Context;
import android.os.Handler;

import com.example.xender.net.WifiApAdmin;

/**
 * The exchange screens' hotspot manager: net.WifiApAdmin plus a scan with the exchange screens'
 * fixed period.
 */
public class ExChangeWifiApAdmin extends WifiApAdmin {
	private static final int SCAN_PERIOD = 500;

	public ExChangeWifiApAdmin(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * Each call replaces any scan timer already running, because scanWifi(int) stops it first.
	 */
	public void scanWifi() {
		scanWifi(SCAN_PERIOD);
	}
}
