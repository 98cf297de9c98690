/*
 * Each call to start runs an update check on a new thread. The thread builds a GET url from
 * Constant.UPDATE_URL with the installed version code and the URL-encoded channel, and reads the
 * whole body as UTF-8. It parses the body with JsonUtil and posts the result to the listener on
 * the main looper. The single instance holds only the application context, so it keeps no activity
 * alive.
 */
package com.example.xender.update;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.utils.Constant;
import com.example.xender.utils.Mlog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 检查更新：在后台线程请求Constant.UPDATE_URL，用JsonUtil解析，在主线程回调结果.
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/**
	 * Applied separately to connecting and to each read, 15 seconds each.
	 */
	private static final int TIMEOUT = 15 * 1000;
	private static UpdateManager instance;

	private Context context;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 检查更新结果回调，运行在主线程，结果不为null
	 */
	public interface UpdateListener {
		void updateResult(UpdateInfo updateInfo);
	}

	private UpdateManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * synchronized so that two first calls at the same time still create one instance; the context
	 * passed on later calls is ignored.
	 */
	public static synchronized UpdateManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateManager(context);
		}
		return instance;
	}

	/**
	 * Asks the update server with this app's version code and channel. An unreadable answer comes
	 * back as an UpdateInfo with code 0 (no update); a failed request gets no answer, so the
	 * caller's watchdog reports the connection timeout.
	 */
	public void start(Context context, final UpdateListener listener) {
		new Thread() {
			public void run() {
				String answer = request();
				// A failed request returns without calling the listener at all.
				if (answer == null) {
					return;
				}
				UpdateInfo info = JsonUtil.parseJson(answer);
				if (info == null) {
					info = new UpdateInfo();
					info.setCode(0);
				}
				// Copied into a final local so the anonymous Runnable can capture it.
				final UpdateInfo result = info;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.updateResult(result);
					}
				});
			}
		}.start();
	}

	// The response body, or null when the request fails.
	private String request() {
		HttpURLConnection conn = null;
		try {
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// For example, version code 12 and channel "a b" give ?versionCode=12&channel=a+b,
			// because URLEncoder turns a space into +.
			String url = Constant.UPDATE_URL + "?versionCode=" + versionCode + "&channel="
					+ URLEncoder.encode(MyApplication.channelId, "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any final status other than 200 counts as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			Mlog.e(TAG, "request: " + e);
		} finally {
			// Runs on both success and failure, so the connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * 外部存储根目录，下载的apk存在其下的Xender/download
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
