/*
 * Reads SMS rows from a content URI into the in-memory infos list. It turns message lists into
 * JSON with a top-level "SMS" array and back. Received messages are written into the SMS provider.
 * Before inserting, addSmsInfo drops any message equal to one in infos, so getSmsInfo has to run
 * first for duplicates to be skipped. A progress message is posted to the handler after each
 * insert.
 */
package com.example.xender.exchange.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.example.xender.utils.Constant;
import com.example.xender.utils.Mlog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsContent {
	private Context context;
	/**
	 * Inserts always go to this URI, while reads use the URI passed to the constructor.
	 */
	public static final String SMS_URI_ALL = "content://sms/";
	private Uri uri;
	private Handler mHandler;

	public SmsContent(Context context, Uri uri, Handler mHandler) {
		this.context = context;
		this.uri = uri;
		this.mHandler = mHandler;
	}

	/**
	 * Filled by getSmsInfo and never cleared, so repeated calls append again. The same list object
	 * is returned to callers.
	 */
	List<SmsInfo> infos = new ArrayList<SmsInfo>();

	@SuppressWarnings("deprecation")
	public List<SmsInfo> getSmsInfo() {
		String[] projection = new String[] { "_id", "address", "body", "date",
				"type", "read" };
		Cursor cusor = null;
		try {
			// The query sorts by date, newest first.
			cusor = context.getContentResolver().query(uri, projection, null,
					null, "date desc"); // 获取手机内部短信
			// If the query returns null, the first getColumnIndex throws. The catch logs it and
			// the method returns infos unchanged.
			int phoneNumberColumn = cusor.getColumnIndex("address");// 短信地址
			int smsbodyColumn = cusor.getColumnIndex("body");// 短信正文
			int dateColumn = cusor.getColumnIndex("date");// 短信日期
			int typeColumn = cusor.getColumnIndex("type");// 信件类型
			if (cusor != null) {
				while (cusor.moveToNext()) {
					// Rows whose type column is the string "3" are not collected. A null type
					// throws, so reading stops and only the rows read so far are kept.
					if (cusor.getString(typeColumn).equals("3")) {
						continue;
					}
					SmsInfo smsinfo = new SmsInfo();
					smsinfo.setDate(cusor.getString(dateColumn));
					smsinfo.setPhoneNumber(cusor.getString(phoneNumberColumn));
					smsinfo.setSmsbody(cusor.getString(smsbodyColumn));
					smsinfo.setType(cusor.getString(typeColumn));
					infos.add(smsinfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cusor != null) {
				cusor.close();
			}
		}
		return infos;
	}

	/**
	 * num is set to the full incoming count before duplicates are removed. With 10 received and 3
	 * already present, num becomes 10 and currutsize grows by 7. mlist itself is modified by
	 * removeAll.
	 */
	public void addSmsInfo(List<SmsInfo> mlist, TypeInfo typeInfo) {
		if (typeInfo != null) {
			typeInfo.num = mlist.size();
		}
		List<SmsInfo> list_ex = getSameList(mlist);
		mlist.removeAll(list_ex);
		if (mlist == null || mlist.size() == 0) {
			return;
		}
		for (SmsInfo si : mlist) {
			ContentValues values = new ContentValues();
			values.put("address", si.getPhoneNumber());
			values.put("body", si.getSmsbody());
			values.put("date", si.getDate());
			values.put("type", si.getType());
			context.getContentResolver().insert(Uri.parse(SMS_URI_ALL), values);
			if (typeInfo != null) {
				typeInfo.currutsize++;
				sendHandler(typeInfo);
			}
		}
	}

	/**
	 * Every local message is compared with every received one through SmsInfo.equals. A received
	 * message that matches several local ones is added more than once, which removeAll tolerates.
	 */
	private List<SmsInfo> getSameList(List<SmsInfo> mlist) {
		List<SmsInfo> sameList = new ArrayList<SmsInfo>();
		for (SmsInfo local : infos) {
			for (SmsInfo received : mlist) {
				if (local.equals(received)) {
					sameList.add(received);
				}
			}
		}
		return sameList;
	}

	/** 生成json格式的 */
	public static String GenerateSmsJson(List<SmsInfo> list_sms) {
		// A null phone number is written as "". A null body, date or type leaves that key out,
		// because JSONObject.put with a null value drops the key.
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try {
			for (SmsInfo si : list_sms) {
				JSONObject jsonObjArr = new JSONObject();
				jsonObjArr.put("body", si.getSmsbody());
				jsonObjArr.put("phoneNumber",
						si.getPhoneNumber() == null ? "" : si.getPhoneNumber());
				jsonObjArr.put("date", si.getDate());
				jsonObjArr.put("type", si.getType());
				jsonArr.put(jsonObjArr);
			}
			jsonObj.put("SMS", jsonArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Mlog.e("sms----json---", jsonObj.toString());
		return jsonObj.toString();
	}

	/** 解析json */
	public List<SmsInfo> analyzeSmsJson(String json, boolean mode) {
		// Missing "SMS" gives an empty list. A missing key throws, and the entries parsed so far
		// are returned: with 5 entries where the third lacks "date", 2 come back.
		List<SmsInfo> mlist = new ArrayList<SmsInfo>();
		try {
			JSONObject jObject = new JSONObject(json);
			if (jObject.has("SMS")) {
				JSONArray jArray = jObject.getJSONArray("SMS");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject result = jArray.getJSONObject(i);
					SmsInfo si = new SmsInfo();
					si.setSmsbody(result.getString("body"));
					Mlog.e("----jons-----", "-------" + mlist.size() + "--------" + result.getString("body"));
					si.setPhoneNumber(result.getString("phoneNumber"));
					si.setDate(result.getString("date"));
					si.setType(result.getString("type"));
					mlist.add(si);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * msg.obj is the same TypeInfo object each time, so the handler reads its values as they are
	 * when the message is handled, not when it was sent.
	 */
	private void sendHandler(TypeInfo type) {
		try {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = Constant.HANDLER_NEWPHONE_SMS_AMOUNT;
				msg.obj = type;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
