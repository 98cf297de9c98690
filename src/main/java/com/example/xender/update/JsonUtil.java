/*
 * Parses the update-check reply into UpdateInfo. A code of "success" sets code 1, then reads the
 * result object's fields and its apks array into ApkInfo entries; any other code sets 0 and
 * returns straight away.
 */
package com.example.xender.update;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析类
 *
 */
public class JsonUtil {
	/**
	 * 根据返回的JSON串解析成UpdateInfo
	 * @param str
	 * @return
	 */
	public static UpdateInfo parseJson(String str) {
		UpdateInfo updateInfo = null;
		// A null input gives null; any other input gives a non-null UpdateInfo, even when parsing
		// fails.
		if (str == null) {
			return updateInfo;
		} else {
			updateInfo = new UpdateInfo();
		}

		JSONObject jsonRet;
		// A missing or mistyped key stops parsing at that point, and the fields set so far stay in
		// the returned object. Code 1 is set before result is read, so a failure after it still
		// returns code 1.
		try {
			// 创建字符串的JSONObject对象
			jsonRet = new JSONObject(str);
			
			//code
			if(jsonRet.getString("code").trim().equals("success"))
				updateInfo.setCode(1);
			else{
				updateInfo.setCode(0);
				return updateInfo;
			}
			
			JSONObject result = jsonRet.getJSONObject("result");
			
			updateInfo.setUpdateType(result.getInt("update_type"));
			updateInfo.setUpdateTitle(result.getString("title"));
			updateInfo.setUpdateUrl(result.getString("update_url"));
			updateInfo.setUpdateTip(result.getString("info"));
			updateInfo.setVersion(result.getString("version"));
			
			JSONArray jsonArr = result.getJSONArray("apks");
			int length = jsonArr.length();
			// An empty apks array leaves apks unset on the UpdateInfo.
			if(length > 0){
				ArrayList<ApkInfo> apks = new ArrayList<ApkInfo>();
				ApkInfo updateApk = null;
				for(int i = 0;i < length;i++){
					updateApk = new ApkInfo();
					JSONObject obj = jsonArr.getJSONObject(i);
					updateApk.name = obj.getString("apk_name");
					updateApk.url = obj.getString("apk_url");
					apks.add(updateApk);
				}
				updateInfo.setApks(apks);
				return updateInfo;
			}else{
				return updateInfo;
			}
		} catch (JSONException e) {
		}
		return updateInfo;
	}
}
