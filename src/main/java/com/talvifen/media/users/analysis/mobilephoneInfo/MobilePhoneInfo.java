/*
 * Gathers device, network and app identifiers and packs them into a JSON object. The constructor
 * does all collection up front: it stores the Context in a static field shared by every instance,
 * reads package version, screen size, operator name, device id, IMSI and MAC, and updates the
 * first-run flag. After that, the instance getters only return cached values. Static helpers keep
 * IMSI, MAC, city and the first-run flag in SharedPreferences so later calls can skip system
 * services. encapsulationInfo combines cached fields with fresh static lookups and puts ""
 * wherever a value is null.
 */
package com.talvifen.media.users.analysis.mobilephoneInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.talvifen.media.manager.integrate.runninginfo.ExceptionManager;
import com.talvifen.media.manager.integrate.runninginfo.tool.OpenUDID;
import com.talvifen.media.users.analysis.tool.Tool_analysis;
import com.talvifen.media.util.Mylog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取手机参数，如分辨率，型号，固件版本。
 */
public class MobilePhoneInfo {
	private static final String LOG_TAG = MobilePhoneInfo.class.getName();

	private static final String RUN_FLAG = "RUN_FLAG";
	private static final String CITY = "PHONE_CITY";
	private static final String IS_FIRST_RUN = "IS_FIRST_RUN";
	/**
	 * Static, so the Context from the most recently constructed instance is the one that every
	 * instance's setIsFirstRun, setCity and encapsulationInfo use.
	 */
	private static Context context;
	private static String m_ESID = null;
	/**
	 * In-memory city cache filled by saveCity or getCityFromXml. getCity treats both null and ""
	 * as not cached and rereads the preferences.
	 */
	private static String city;
	/**
	 * Static and shared: 1 if the stored flag was unset when an instance was last constructed, 0
	 * otherwise, unless setFirstRun overrides it.
	 */
	private static int isFirstRun;
	private String m_IMEI = null; // 终端IMEI
	private String m_IMSI = null; // 终端IMSI
	private String m_APN = null; // 接入网 APN
	private String m_MacAddress = null; // WIFI的MAC地址
	private String m_Firmware_Version = null; // 固件版本
	private String m_Build_Model = null; // 机型
	/**
	 * Stays "-1*-1" only until setResolution runs, and the constructor always calls it with
	 * height*width.
	 */
	private String m_resolution = "-1*-1"; // 分辨率：高*宽。
	private String m_Soft_Version = null; // 版本号
	private String m_Soft_Name = null; // 软件名称

	private String versionCode; // 当前版本号
	private String networkType; // 当前联网方式
	private String cpid;

	public MobilePhoneInfo(Context context) {
		this.context = context;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		PackageManager manager = context.getPackageManager();

		try {
			String version_name = manager.getPackageInfo(
					context.getPackageName(), 0).versionName;
			int version_code = manager.getPackageInfo(context.getPackageName(),
					0).versionCode;
			// Name and code are joined with no separator, so name "2.1" and code 15 give "2.115".
			// If the package lookup throws, the soft version stays null.
			setSoftVersion(version_name + version_code);
		} catch (NameNotFoundException e) {
			new ExceptionManager().saveException(context, this.getClass(), e);
		}
		setSoftName(context.getPackageName());
		// Height comes first, so a display 1920 tall and 1080 wide gives "1920*1080".
		setResolution(wm.getDefaultDisplay().getHeight() + "*"
				+ wm.getDefaultDisplay().getWidth());
		setAPN(tm.getNetworkOperatorName());
		// Unlike the static getIMEI, this keeps a null device id as null.
		setIMEI(tm.getDeviceId());
		setIMSI(getIMSI(context));
		setMacAddress(this.getMacAddress(context));
		setBuildModel();
		setFirmwareVersion();
		// This call reads the shared flag and, on a first run, writes 0 back, so an instance
		// constructed later reports 0.
		setIsFirstRun();
		setCity();
	}

	/**
	 * 设置应用是否首次启动
	 */
	private void setIsFirstRun() {
		isFirstRun = isFirstStart(context);
	}

	/**
	 * 设置IMEI
	 * 
	 * @param m_IMEI
	 */
	private void setIMEI(String m_IMEI) {
		this.m_IMEI = m_IMEI;
	}

	/**
	 * 设置m_IMSI
	 * 
	 * @param m_IMSI
	 */
	private void setIMSI(String m_IMSI) {
		this.m_IMSI = m_IMSI;
	}

	/**
	 * 设置APN
	 * 
	 * @param m_APN
	 */
	private void setAPN(String m_APN) {
		this.m_APN = m_APN;
	}

	/**
	 * 设置mac地址
	 * 
	 * @param m_MacAddress
	 */
	private void setMacAddress(String m_MacAddress) {
		this.m_MacAddress = m_MacAddress;
	}

	/**
	 * 设置手机型号
	 */
	private void setBuildModel() {
		this.m_Build_Model = Build.MODEL;
	}

	/**
	 * 设置固件版本
	 */
	private void setFirmwareVersion() {
		this.m_Firmware_Version = Build.VERSION.RELEASE;
	}

	/**
	 * 设置soft版本
	 */
	private void setSoftVersion(String m_Soft_Version) {
		this.m_Soft_Version = m_Soft_Version;
	}

	/**
	 * 设置软件名称
	 * 
	 * @param m_Soft_Name
	 */
	private void setSoftName(String m_Soft_Name) {
		this.m_Soft_Name = m_Soft_Name;
	}

	/**
	 * 获取手机IMEI
	 * 
	 * @return
	 */
	public String getIMEI() {
		return m_IMEI;
	}

	/**
	 * 获取手机的IMEI。 该方法的调用不需要实例对象，可以直接调用。
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is read twice, and a null result becomes "".
		return tm.getDeviceId() == null ? "" : tm.getDeviceId();
	}

	/**
	 * 获取手机IMSI
	 * 
	 * @return
	 */
	public String getIMSI() {
		return m_IMSI;
	}

	/**
	 * 获取APN的信息
	 * 
	 * @return
	 */
	public String getAPN() {
		return m_APN;
	}

	/**
	 * 获取mac地址
	 * 
	 * @return
	 */
	public String getMacAddress() {
		return m_MacAddress;
	}

	/**
	 * 判断应用是否首次启动
	 * 
	 * @return
	 */
	public int isFirstRun() {
		return isFirstRun;
	}

	public void setFirstRun(int isFirst) {
		isFirstRun = isFirst;
	}

	/**
	 * 获得城市信息
	 * 
	 * @return
	 */
	public static String getCity(Context context) {
		Mylog.e(LOG_TAG, "getCity" + city);
		if (city == null || city.equals("")) {
			city = getCityFromXml(context);
		}
		return city;
	}

	/**
	 * 获取城市
	 */
	public void setCity() {
		this.getLocation(context);
	}

	/**
	 * 获取mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		SharedPreferences shareData = context.getSharedPreferences(
				"MAC_ADDRESS_XML", Context.MODE_PRIVATE);
		// A stored MAC always wins; the Wi-Fi service is queried only when nothing is stored.
		String temp_mac = shareData.getString("mac_address", null);

		if (temp_mac == null) {
			try {
				WifiManager wifimanager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiinfo;
				// When Wi-Fi is off, it is switched on just long enough to read the connection
				// info and then switched off again.
				if (wifimanager.isWifiEnabled()) {
					wifiinfo = wifimanager.getConnectionInfo();
				} else {
					wifimanager.setWifiEnabled(true);
					wifiinfo = wifimanager.getConnectionInfo();
					wifimanager.setWifiEnabled(false);
				}
				if (wifiinfo != null) {
					temp_mac = wifiinfo.getMacAddress();
				}
			} catch (Exception e) {
			}
			// Editor.putString with null removes the key, so a failed lookup is not cached and the
			// next call tries the system again.
			SharedPreferences.Editor editor = shareData.edit();
			editor.putString("mac_address", temp_mac);
			editor.commit();
		}
		return temp_mac;
	}

	/**
	 * 获取imsi
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		SharedPreferences shareData = context.getSharedPreferences("IMSI",
				Context.MODE_PRIVATE);
		String temp_imsi = shareData.getString("imsi", null);
		// Only a non-null subscriber id is cached. Without one, every call queries the
		// TelephonyManager and returns "".
		if (temp_imsi == null) {
			temp_imsi = tm.getSubscriberId();
			// 获取到了数据
			if (temp_imsi != null) {
				SharedPreferences.Editor editor = shareData.edit();
				editor.putString("imsi", temp_imsi);
				editor.commit();
			}
		}
		return (temp_imsi == null) ? "" : temp_imsi;
	}

	/**
	 * 获取m_Build_Model
	 * 
	 * @return
	 */
	public String getBuildModel() {
		return m_Build_Model;
	}

	/**
	 * 获取m_Firmware_Version
	 * 
	 * @return
	 */
	public String getFirmwareVersion() {
		return m_Firmware_Version;
	}

	/**
	 * 获取m_Soft_Version
	 * 
	 * @return
	 */
	public String getSoftVersion() {
		return m_Soft_Version;
	}

	/**
	 * 获取m_Soft_Name
	 * 
	 * @return
	 */
	public String getSoftName() {
		return m_Soft_Name;
	}

	/**
	 * 获取分辨率
	 * 
	 * @return
	 */
	public String getResolution() {
		return m_resolution;
	}

	/**
	 * 设置分辨率
	 * 
	 * @param res
	 */
	public void setResolution(String res) {
		m_resolution = res;
	}

	/**
	 * 获取联网类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworktype(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The result is "No network" when there is no active network, when it is unavailable, or
		// when it is any type other than mobile or wifi.
		NetworkInfo net = cm.getActiveNetworkInfo();
		if (net != null) {
			if (!net.isAvailable()) {
				return "No network";
			} else {
				int currentNet = net.getType();
				if (currentNet == ConnectivityManager.TYPE_MOBILE) {
					return "mobile";
				} else if (currentNet == ConnectivityManager.TYPE_WIFI) {
					return "wifi";
				}
			}
		}
		return "No network";
	}

	/**
	 * 获取cpid
	 * 
	 * @return
	 */
	private String getCpid() {
		// This private overload returns a constant, while encapsulationInfo calls the static
		// getCpid(Context).
		return "0000";
	}

	/**
	 * 获取cpid
	 * 
	 * @param context
	 * @return
	 */
	public static String getCpid(Context context) {
		String cpid = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// getString gives null when the CPID key is absent. If metaData itself is null, the
			// exception is caught and cpid stays "".
			cpid = appInfo.metaData.getString("CPID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cpid;
	}

	/**
	 * 获取sid
	 * 
	 * @param context
	 * @return
	 */
	public static String getSid(Context context) {
		String sid = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Only NameNotFoundException and NullPointerException are caught here. Any other
			// exception propagates to the caller.
			sid = appInfo.metaData.getString("SID");
		} catch (NameNotFoundException | NullPointerException e) {
		}
		return sid;
	}

	/**
	 * 将收集用户信息结构化封装
	 * 
	 * @return
	 */
	public JSONObject encapsulationInfo() {
		JSONObject map = new JSONObject();
		try {
			// An OpenUDID time of 0 is treated as unset, and the current time is used instead.
			map.put(
					"time",
					OpenUDID.getTime() == 0L ? System.currentTimeMillis()
							: OpenUDID.getTime());
			map.put("type",
					"type_mobileinfo");
			// Each helper is called twice, once for the null test and once for the value, so an
			// uncached MAC lookup can query Wi-Fi twice.
			map.put(PhoneParameter.PHONE_IMEI, getIMEI(context) == null ? ""
					: getIMEI(context));
			map.put(PhoneParameter.PHONE_IMSI, getIMSI(context) == null ? ""
					: getIMSI(context));
			map.put(PhoneParameter.PHONE_MAC, getMacAddress(context) == null ? ""
					: getMacAddress(context));
			map.put("appkey", Tool_analysis.getAppKey(context) == null ? ""
					: Tool_analysis.getAppKey(context));
			map.put(PhoneParameter.PHONE_OPEN_UDID, OpenUDID
					.getCorpUDID("com.easou") == null ? ""
					: OpenUDID.getCorpUDID("com.easou"));
			map.put(PhoneParameter.PHONE_RESOLUTION, getResolution() == null ? ""
					: getResolution());
			map.put(PhoneParameter.PHONE_APN, getAPN() == null ? "" : getAPN());
			map.put(PhoneParameter.PHONE_MODEL, getBuildModel() == null ? ""
					: getBuildModel());
			map.put(PhoneParameter.PHONE_FIRMWARE_VERSION, getFirmwareVersion() == null ? ""
					: getFirmwareVersion());
			map.put(PhoneParameter.PHONE_SOFTVERSION, getSoftVersion() == null ? ""
					: getSoftVersion());
			map.put(PhoneParameter.PHONE_SOFTNAME, getSoftName() == null ? ""
					: getSoftName());
			map.put("sdk_version", "1");
			map.put("cpid", getCpid(context) == null ? ""
					: getCpid(context));
			map.put("sid", getSid(context) == null ? ""
					: getSid(context));
			map.put("currentnetworktype", getNetworktype(context) == null ? ""
					: getNetworktype(context));
			map.put(PhoneParameter.PHONE_CITY, getCity(context) == null ? ""
					: getCity(context));
			map.put("os", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 获取城市（当前为空实现）
	 * 
	 * @param c
	 */
	private static void getLocation(final Context c) {
		// Does nothing, so setCity and getCityFromXml leave the city unchanged.
		return;
	}

	/**
	 * 判断应用是否首次启动
	 * 
	 * @param context
	 * @return
	 */
	public static int isFirstStart(Context context) {
		SharedPreferences ps = context.getSharedPreferences(RUN_FLAG,
				Context.MODE_PRIVATE);
		// A missing key reads as 1. The first call then writes 0, so later calls return 0 until
		// the preferences are cleared.
		int isFirst = ps.getInt(IS_FIRST_RUN, 1);
		if (isFirst == 1) {
			changeFirstStart(context);
		}
		return isFirst;
	}

	/**
	 * 设置应用是否首次启动
	 * 
	 * @param context
	 */
	public static void changeFirstStart(Context context) {
		SharedPreferences ps = context.getSharedPreferences(RUN_FLAG,
				Context.MODE_PRIVATE);
		Editor ed = ps.edit();
		ed.putInt(IS_FIRST_RUN, 0);
		ed.commit();
	}

	/**
	 * 将城市信息写入到xml文件中
	 * 
	 * @param context
	 * @param cit
	 */
	public static void saveCity(Context context, String cit) {
		city = cit;
		// The city is stored in the same RUN_FLAG preferences file as the first-run flag, under
		// the key "PHONE_CITY".
		SharedPreferences ps = context.getSharedPreferences(RUN_FLAG,
				Context.MODE_PRIVATE);
		Editor ed = ps.edit();
		ed.putString(CITY, cit);
		ed.commit();
	}

	/**
	 * 从xml中读取城市
	 * 
	 * @param context
	 * @return
	 */
	public static String getCityFromXml(Context context) {
		SharedPreferences ps = context.getSharedPreferences(RUN_FLAG,
				Context.MODE_PRIVATE);
		// A missing key yields "", and getCity treats that as uncached on its next call.
		city = ps.getString(CITY, "");
		if (city == "")
			getLocation(context);
		Mylog.e(LOG_TAG, "getCityFromXml " + city);
		return city;
	}

	public static String get_ESID() {
		// Returns a fixed string of three spaces.
		return "   ";
	}

}
