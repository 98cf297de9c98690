/*
 * Records which network was active the first time initFee runs, in the shared static
 * currentNetworType, and later restores that state through recoverNetWorkDir. Recovery turns Wi-Fi
 * on or off and, for mobile, re-enables mobile data by reflection. initFee must run before
 * recoverNetWorkDir, because a value of -1 makes recovery do nothing. isDataConnected and
 * isWifiConnected only read the telephony data state and the Wi-Fi network info.
 */
package com.example.xender.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.utils.Mlog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 切换wifi和移动数据操作.
 */
public class NetManager {
	public static final int NONE_OPEN = 0;
	public static final int WIFI_OPEN = 1;
	public static final int MOBILE_OPEN = 2;
	/**
	 * -1 means no type is recorded yet; initFee sets it once and nothing here resets it to -1, so
	 * later calls keep the first value.
	 */
	public static int currentNetworType = -1;
	// 记录当前网络类型，已记录过时返回true
	public static boolean initFee(Context context) {
		boolean isReset = false;
		if (currentNetworType == -1) {

			WifiManager mWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);// 获取WIFI管理器
			Mlog.e("startWFee", "初始化网络....");
			
			// An enabled Wi-Fi takes precedence over mobile data, so with both on the type is
			// WIFI_OPEN; for example, Wi-Fi off with data state DATA_CONNECTED gives MOBILE_OPEN.
			if (!mWifiManager.isWifiEnabled()) { 
				if (!NetManager.isDataConnected(context)) {
					currentNetworType = NONE_OPEN;
				} else {
					if (currentNetworType != MOBILE_OPEN) {
						currentNetworType = MOBILE_OPEN;
					}
				}
			} else {
				if (currentNetworType != WIFI_OPEN) {
					currentNetworType = WIFI_OPEN;
				}
			}
		} else {
			// The type is already recorded, so it is left untouched and true tells the caller a
			// record exists.
			isReset = true;
		}
		return isReset;
	}

	public static boolean isDataConnected(Context context) {
		TelephonyManager tm = (TelephonyManager) context// 获取手机数据的连接
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Only DATA_CONNECTED counts; connecting, suspended and disconnected states all give
		// false.
		if (tm.getDataState() == TelephonyManager.DATA_CONNECTED) {
			return true;
		}
		return false;
	}

	public static void recoverNetWorkDir(Context context) {
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (currentNetworType != -1) {
			switch (currentNetworType) {
			// Both NONE_OPEN and WIFI_OPEN end with Wi-Fi switched on, and setWifiEnabled is only
			// called when Wi-Fi is currently off.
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
			case MOBILE_OPEN:

				// Wi-Fi is turned off before mobile data is enabled, so the result matches the
				// recorded state where only mobile data was active.
				if (mWifiManager.isWifiEnabled()) {
					mWifiManager.setWifiEnabled(false);
				}
				toggleMobileData(context, true);

				break;

			default:
				break;
			}
		}

	}

	/**
	 * 方法作用： 实现了移动数据的开启和停止
	 */
	public static void toggleMobileData(Context context, boolean enabled) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class<?> conMgrClass = null; // ConnectivityManager类
		Field iConMgrField = null; // ConnectivityManager类中的字段
		Object iConMgr = null; // IConnectivityManager类的引用
		Class<?> iConMgrClass = null; // IConnectivityManager类
		Method setMobileDataEnabledMethod = null; // setMobileDataEnabled方法
		// Reads the private mService field of the ConnectivityManager, then calls
		// setMobileDataEnabled(boolean) on that object's own class. Any reflective failure is
		// logged and printed, and the method returns normally, so callers get no signal of
		// failure.
		try {
			// 取得ConnectivityManager类
			conMgrClass = Class.forName(conMgr.getClass().getName());
			// 取得ConnectivityManager类中的对象mService
			iConMgrField = conMgrClass.getDeclaredField("mService");
			// 设置mService可访问
			iConMgrField.setAccessible(true);
			// 取得mService的实例化类IConnectivityManager
			iConMgr = iConMgrField.get(conMgr);
			// 取得IConnectivityManager类
			iConMgrClass = Class.forName(iConMgr.getClass().getName());
			// 取得IConnectivityManager类中的setMobileDataEnabled(boolean)方法
			setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod(
					"setMobileDataEnabled", Boolean.TYPE);
			// 设置setMobileDataEnabled方法可访问
			setMobileDataEnabledMethod.setAccessible(true);
			// 调用setMobileDataEnabled方法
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


	public static boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) MyApplication.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Uses the shared application context rather than a passed one, and is true only when the
		// Wi-Fi network is actually connected, not merely enabled.
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();

	}
	
 
}
