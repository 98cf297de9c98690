/*
 * Records which network was on before an exchange and restores it afterwards. initFee stores a
 * one-time snapshot in the static currentNetworType, where -1 means nothing is recorded.
 * recoverNetWorkDir reads that snapshot. For none or Wi-Fi it turns Wi-Fi back on. For mobile it
 * turns Wi-Fi off and mobile data on. toggleMobileData reaches setMobileDataEnabled through
 * reflection. The last two methods report connectivity from ConnectivityManager and WifiManager.
 */
package com.example.xender.exchange.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.utils.Mlog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExchangeNetManager {
	/**
	 * No code in this class sets it back to -1, so the first snapshot is kept.
	 */
	public static int currentNetworType = -1;
	public static final int NONE_OPEN = 0;
	public static final int WIFI_OPEN = 1;
	public static final int MOBILE_OPEN = 2;

	/**
	 * Does nothing until initFee has recorded a state, or when the manager is null.
	 */
	public static void recoverNetWorkDir(Context context, WifiManager mWifiManager) {
		if (mWifiManager == null) {
			return;
		}
		if (currentNetworType == -1) {
			return;
		}
		switch (currentNetworType) {
		case NONE_OPEN:
			if (!mWifiManager.isWifiEnabled()) {
				mWifiManager.setWifiEnabled(true);
			}
			break;
		case WIFI_OPEN:
			if (!mWifiManager.isWifiEnabled()) {
				mWifiManager.setWifiEnabled(true);
			}
			break;
		// The phone was on mobile data, so Wi-Fi is turned off before data is switched back on.
		case MOBILE_OPEN:
			if (mWifiManager.isWifiEnabled()) {
				mWifiManager.setWifiEnabled(false);
			}
			toggleMobileData(context, true);
			break;
		}
	}

	/**
	 * Returns true only when a state was already recorded. A first snapshot returns false, and so
	 * does a null manager.
	 */
	public static boolean initFee(Context context, WifiManager mWifiManager) {
		if (currentNetworType == -1) {
			if (mWifiManager == null) {
				return false;
			}
			if (!mWifiManager.isWifiEnabled()) {// wifi处于关闭状态
				// Wi-Fi off with no data connection counts as NONE_OPEN. With data connected it
				// counts as MOBILE_OPEN.
				if (!isDataConnected(context)) {// 数据关闭
					currentNetworType = NONE_OPEN;
				} else {
					if (currentNetworType != MOBILE_OPEN) {
						currentNetworType = MOBILE_OPEN;
					}
				}
			} else {// wifi网络连接
				if (currentNetworType != WIFI_OPEN) {
					currentNetworType = WIFI_OPEN;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	public static boolean isDataConnected(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only DATA_CONNECTED counts, so a connection still being set up reads as off.
		return tm.getDataState() == TelephonyManager.DATA_CONNECTED;
	}

	/**
	 * Reads ConnectivityManager's private mService field and calls setMobileDataEnabled on that
	 * object. Each reflective failure is logged and swallowed, so the caller gets no sign that
	 * nothing changed.
	 */
	public static void toggleMobileData(Context context, boolean enabled) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class conMgrClass = null;
		Field iConMgrField = null;
		Object iConMgr = null;
		Class iConMgrClass = null;
		Method setMobileDataEnabledMethod = null;
		try {
			conMgrClass = Class.forName(conMgr.getClass().getName());
			iConMgrField = conMgrClass.getDeclaredField("mService");
			iConMgrField.setAccessible(true);
			iConMgr = iConMgrField.get(conMgr);

			iConMgrClass = Class.forName(iConMgr.getClass().getName());
			setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConMgr, enabled);
		} catch (ClassNotFoundException e) {
			Mlog.e("==", "ClassNotFoundException");
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			Mlog.e("==", "NoSuchFieldException");
			e.printStackTrace();
		} catch (SecurityException e) {
			Mlog.e("==", "SecurityException");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Mlog.e("==", "NoSuchMethodException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Mlog.e("==", "IllegalArgumentException");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Mlog.e("==", "IllegalAccessException");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Mlog.e("==", "InvocationTargetException");
			e.printStackTrace();
		}
	}
	/**
	 * True when any active network is available, whatever its kind. A null manager gives false.
	 */
	public static boolean isConnectNet(){
		ConnectivityManager connManager = (ConnectivityManager) MyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean enable = false;
        if (connManager != null) {
        	NetworkInfo netinfo = connManager.getActiveNetworkInfo();
        	if (netinfo != null && netinfo.isAvailable()) {
        		enable = true;
        	}
        }
		return enable;
	}
	public static boolean isConnectWifiNet(){
		boolean flag = false;
		WifiManager wifiManager = (WifiManager) MyApplication.context.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connManager = (ConnectivityManager) MyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = connManager.getActiveNetworkInfo();
		if(wifiManager.isWifiEnabled()){
			WifiInfo info = wifiManager.getConnectionInfo();
			// getNetworkId returns -1 when Wi-Fi is on but not joined to a network. In that case
			// flag stays false.
			if(info.getNetworkId() != -1){
				if (netinfo != null && netinfo.isAvailable()) {
					flag = true;
				}
			}
		}
		return flag;
	}

}
