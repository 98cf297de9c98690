/*
 * Reports device and app information to Constant.GFIVEUPLOADE_URL once per service instance and,
 * when the reply has code 1, bumps a stored report counter. onCreate builds the Volley queue and
 * posts the request. onHandleIntent then blocks on the answered latch until the success or error
 * listener counts it down, which keeps the service alive until the reply arrives. onDestroy stops
 * the shared static queue afterwards.
 */
package com.example.xender.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.utils.Constant;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.SystemUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class GfiveService extends IntentService {

	/**
	 * Holds the service itself so the listeners and getParams can pass a Context to SystemUtil.
	 */
	private Context context;
	
	/**
	 * Report count read from SystemUtil, then incremented and written back on a successful reply.
	 */
	private int times;
	/** Volley请求队列 */
	public static RequestQueue queue;
	// Counted down by the answer or the error; holds onHandleIntent, so the service (and its queue,
	// which onDestroy stops) lives until the report is answered.
	private final CountDownLatch answered = new CountDownLatch(1);

	public GfiveService(String name) {
		super(name);
	}
	public GfiveService() {
		super("");
	}

	@Override
	public void onCreate() {
		// context is assigned before initVolley and phoneUploade run, because getParams and the
		// listeners read it.
		context = this;
		super.onCreate();
		initVolley();
		phoneUploade();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {
			// Blocks the worker thread. The latch starts at 1 and is counted down once, so any
			// later intent to the same instance returns at once. An interruption ends the wait
			// silently.
			answered.await();
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Halts the static queue; the next onCreate replaces it with a fresh one.
		queue.stop();
	}

	/**
	 * 初始化Volley
	 */
	public void initVolley() {
		queue = Volley.newRequestQueue(this);
	}

	/**
	 * 客户端启动上报数据到服务器
	 */
	private void phoneUploade() {
		StringRequest requestPhoneUpload = new StringRequest(
				Request.Method.POST,
				Constant.GFIVEUPLOADE_URL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The latch is counted down before parsing, so the service is released
						// even if the parsing below throws.
						answered.countDown();

							Mlog.e("--GfiveService页面url", Constant.GFIVEUPLOADE_URL);
						Log.e("--GfiveService页面url", "response:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
								Mlog.e("--GfiveService", response);
							if (jsonObject.has("code")) {
								int code = jsonObject.getInt("code");
								// 可以上报
								if (code == 1) {
									
									// On the first successful report (stored count 0) the current
									// time is also saved with setPhoneTime. For example, the count
									// goes from 0 to 1 with the time saved, then from 1 to 2
									// without touching the time.
									times = SystemUtil.getPhonenCounts(context);
									
										long timeMillis = System.currentTimeMillis();
										 Mlog.e("--***", timeMillis+"");
										if (times==0) {
											SystemUtil.setPhoneTime(context, timeMillis);
										}
										
									times++;
									SystemUtil.setPhoneCounts(context, times);
									
								} else {

									Mlog.e("--GfiveService", "可以上报数据code="
											+ code);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						answered.countDown();

							Mlog.e("--GfiveService失败", "失败:"
									+ error.getMessage());
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this to build the POST form fields from SystemUtil and Build. It
				// uses "" for a null brand, model or release, and the literal text "null" when no
				// IMSI is available.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("request", "deviceInfo");
				// 渠道id
				map.put("cid", MyApplication.channelId);
				// imei
				map.put("userid",  SystemUtil.obtainImei(context));
				// imsi
				if (SystemUtil.obtaicIMSI(context) != null) {
					map.put("imsi",SystemUtil.obtaicIMSI(context));
				}else {
					map.put("imsi", "null");
				}
				// 网络类型
				map.put("networktype",  SystemUtil.getCurrentNetType(context));
				// 手机品牌
				map.put("brand", Build.BRAND == null ? ""
						: Build.BRAND);
				// 手机型号
				map.put("model", Build.MODEL == null ? ""
						: Build.MODEL);
				// apk版本号
				map.put("app_version", SystemUtil.getVersion(context));
				// Android版本号
				map.put("version",
						Build.VERSION.RELEASE == null ? ""
								: Build.VERSION.RELEASE);
				String operators = null;
				// obtainspType is called up to three times. Codes 0, 1 and 2 map to the named
				// operators, and any other value maps to "no_operators".
				if (SystemUtil.obtainspType(context)==0) {
					operators = "China Unicom";
				}else if (SystemUtil.obtainspType(context)==1) {
					operators = "China Mobile";
				}else if (SystemUtil.obtainspType(context)==2) {
					operators = "China Telecommunications";
				}else {
					operators = "no_operators";
				}
				
				// 运营商
				map.put("operators", operators);
						Mlog.e("---GfiveService", 
								"GfiveService已启动后的upMap=" + map.toString());
				return map;
			}

		};

		queue.add(requestPhoneUpload);
		queue.start();
				Mlog.e("---GfiveService", 
						"GfiveService已启动");
	}

}
