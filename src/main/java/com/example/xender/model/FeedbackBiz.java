/*
 * Sends a feedback request as an HTTP GET on its own thread and reports a numeric result code read
 * from the JSON reply. uploadAdvice starts the thread, checkUploadAdvice makes the request and
 * always ends by calling the listener, and convertStreamToString reads the body. obtainImei is a
 * separate helper that reads the device id.
 */
package com.example.xender.model;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.example.xender.utils.Mlog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class FeedbackBiz {
	public interface UploadListener {
		public void uploadResult(int finalCode);
	}
	
	public void uploadAdvice(final String url, final UploadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Mlog.e("url", url);
				checkUploadAdvice(listener, url);
			}
		}).start();
	}
	
	private void checkUploadAdvice(UploadListener listener,String url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		// Stays -1 unless the reply is 200 and its JSON has a code field; e.g. a body of
		// {"code":0} gives 0, while a 404 or unparsable JSON gives -1.
		int finalCode = -1;
		InputStream is = null;
		try {
			HttpResponse response = client.execute(httpGet);
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
				//返回值解析
				String result = convertStreamToString(is);
				Mlog.e("url", result);
				JSONObject object = new JSONObject(result);
				if (object.has("code")) {
					finalCode = object.getInt("code");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs in finally, so the client is shut down and the listener is called once on both
			// success and failure, on the background thread rather than the caller's.
			client.getConnectionManager().shutdown();
			if (listener!=null) {
				listener.uploadResult(finalCode);
			}
		}
	}

	public static String convertStreamToString(InputStream is) {
		// Lines are joined with no separator, so lines "a" and "b" come back as "ab"; this method
		// also closes the stream.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 获取手机IMEI
	 */
	public String obtainImei(Context context) {
		// Any exception while getting the service or the id leaves the result empty instead of
		// propagating.
		StringBuilder imei = new StringBuilder();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei.append(tm.getDeviceId());
		} catch (Exception e) {
		}
		return imei.toString();
	}
}
