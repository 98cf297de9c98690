/*
 * Holds one shared configuration object plus static constants that decide how HTTP connections are
 * opened and where local folders live. init must run first: setAPN fixes build_type and the proxy
 * flag that getHttpURLConnection reads. Then initStorageFolders creates the root and crash folders
 * derived from getSystemRootStorePath. getHttpURLConnection either opens the URL directly or
 * rewrites it to pass through the fixed proxy, and applies the shared timeouts in both cases.
 */
package com.talvifen.media.ad.net;

import android.content.Context;
import android.os.Environment;

import com.talvifen.media.util.Mylog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class WoConfiguration {
	
	public static final int SUCCESS = 1;
	public static final int FAILD = 0;

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static final WoConfiguration instance = new WoConfiguration();
	
	public static final String STORAGE_ADDRESS = "androidc";

	public static final String STOREAGE_NOSDCARD_ADDRESS = "/mnt/nand/";

	public static final String STOREAGE_NOSDCARD_AND_NONAND_ADDRESS = "com.esightway.book";
	
	public static String TIME_OUT_ALEART = "超时";

	public static int build_type = 0;
	public static int READ_TIME_OUT = 30 * 1000;
	/* 15 seconds to connect */
	public static int CONN_TIME_OUT = 15 * 1000;

	public static String DEFAULT_BASIC_URL = "http://203.0.113.67:8888/book_server/";

	public static String DEFAULT_BASEURL = DEFAULT_BASIC_URL + "servicedata.do";
	
	public final static int BUILD_DEVICE = 0;

	public final static int BUILD_EMULATOR = 1;

	public final static int BUILD_ASSIGNTYPE = 2;

	public static final String DEFAULT_PROXYPORT = "80";
	public static final String DEFAULT_PROXY = "http://10.0.0.172";

	public static boolean ISROOT = false;

	public static WoConfiguration getInstance() {
		return instance;
	}

	private boolean isNeedProxy = false;

	private long exitTime = 0;

	public void init(Context myContext) {
		setAPN(myContext);
		initStorageFolders();
	}

	/**
	 * 根据连接类型设置是否使用代理
	 * 
	 */
	private void setNeedProxy() {
		// Only the emulator build type turns the proxy off; the device and assign types both use
		// it.
		if (WoConfiguration.build_type == WoConfiguration.BUILD_EMULATOR) {
			isNeedProxy = false;
		} else {
			isNeedProxy = true;
		}

	}

	public boolean isNeedProxy() {
		return isNeedProxy;
	}

	public void initStorageFolders() {
		File file = new File(getRootFolder());
		// mkdir creates only the last level, so the parent storage path must already exist.
		if (file.exists() == false)
			file.mkdir();

		file = new File(getCrashFolder());
		if (file.exists() == false)
			file.mkdir();

	}

	public void setAPN(Context mContext) {
		String defaultAPN = "cmnet";
		if (defaultAPN.contains("cmwap")) {
			WoConfiguration.build_type = WoConfiguration.BUILD_DEVICE;
			setNeedProxy();
		} else if (defaultAPN.contains("3gwap")) {
			WoConfiguration.build_type = WoConfiguration.BUILD_DEVICE;
			setNeedProxy();
		} else if (defaultAPN.contains("uninet")) {
			WoConfiguration.build_type = WoConfiguration.BUILD_EMULATOR;
			setNeedProxy();
		} else {
			WoConfiguration.build_type = WoConfiguration.BUILD_EMULATOR;
			setNeedProxy();
		}
	}

	public HttpURLConnection getHttpURLConnection(String urlString,
			String reqType, String contentType, String contentLength) {
		HttpURLConnection conn = null;

		try {
			if (WoConfiguration.getInstance().isNeedProxy()) {
				// 通过代理转发, 原主机放在 X-Online-Host 中
				String proxyAddress = WoConfiguration.DEFAULT_PROXY + ":"
						+ WoConfiguration.DEFAULT_PROXYPORT;
				// The path is everything from the first slash after the scheme, and urlProperty is
				// the text between the scheme and that slash. For authority h:1 and path /x/y, the
				// request goes to the proxy address plus /x/y with X-Online-Host h:1. With no
				// slash after the host, indexOf returns -1 and the substring throws.
				String path = urlString.substring(urlString.indexOf("/",
						("http://".length() + urlString.indexOf("http://")) + 1),
						urlString.length());
				String urlRelay = proxyAddress + path;
				String urlProperty = urlString.substring(
						"http://".length() + urlString.indexOf("http://"),
						urlString.indexOf("/",
								"http://".length() + urlString.indexOf("http://")));
				URL url = new URL(urlRelay);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				if (reqType.toLowerCase().equals("post"))
					conn.setDoOutput(true);
				conn.setConnectTimeout(WoConfiguration.CONN_TIME_OUT);
				conn.setReadTimeout(WoConfiguration.READ_TIME_OUT);
				conn.setRequestProperty("X-Online-Host", urlProperty);
			} else {
				URL url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				if (reqType.toLowerCase().equals("post"))
					conn.setDoOutput(true);
				conn.setConnectTimeout(WoConfiguration.CONN_TIME_OUT);
				conn.setReadTimeout(WoConfiguration.READ_TIME_OUT);
			}
			conn.setRequestMethod(reqType);
			conn.setRequestProperty("Content-Type", contentType);
			// An empty contentLength, as PicDownloadAsyncTask passes, adds no Content-Length
			// header.
			if (contentLength.length() != 0) {
				conn.setRequestProperty("Content-Length", contentLength);
			}
		} catch (Exception e) {
			// Failures are only logged. The caller gets null if the exception came before
			// openConnection, and otherwise a partly configured connection.
			Mylog.e("", "CONNECT ERR " + e.getMessage());
		}
		return conn;
	}

	
	public static String getCrashFolder(){
		return getSystemRootStorePath() + "/crash/";
	}
	
	public static String getRootFolder() {
		return getSystemRootStorePath() + "/" + STORAGE_ADDRESS;
	}

	public static String getSystemRootStorePath() {
		File file = new File(STOREAGE_NOSDCARD_ADDRESS);
		// Prefers the fixed internal folder when it exists as a directory, and falls back to
		// external storage otherwise.
		if (file.exists() && file.isDirectory()) {
			return STOREAGE_NOSDCARD_ADDRESS;
		}
		return Environment.getExternalStorageDirectory().getPath();
	}
}
