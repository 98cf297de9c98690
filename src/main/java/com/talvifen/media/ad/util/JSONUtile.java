/*
 * Parses server JSON into the ad, software-wall, settings and search bean types. Each method that
 * takes a string returns null for a null or blank input. Those methods let a JSONException from a
 * missing key or bad syntax reach the caller. The two per-object helpers used by parseAd catch
 * JSONException themselves and return whatever they had filled in. Text fields holding numbers are
 * converted with Integer.parseInt, whose NumberFormatException is not caught.
 */
package com.talvifen.media.ad.util;

import com.talvifen.media.ad.bean.AdNotificationInfo;
import com.talvifen.media.ad.bean.AllSoftInfo;
import com.talvifen.media.ad.bean.EmbedSoftInfo;
import com.talvifen.media.ad.bean.NotificationInfo;
import com.talvifen.media.ad.bean.SearchInfo;
import com.talvifen.media.ad.bean.SetInfo;
import com.talvifen.media.ad.bean.URLNotificationInfo;
import com.talvifen.media.util.Mylog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析类
 * 
 * 1.通知权和内嵌广告解析 2.软件墙列表解析 3.设置信息解析 4.软件墙软件信息解析 5.搜索信息解析(用于关键字匹配)
 * 
 * 
 */
public class JSONUtile {
    /**
     * 1.通知权和内嵌广告解析
     * 目前把内嵌广告和通知栏一起，以notification为名称的key来表示通知栏广告数据，已embedsoft为名称来表示内嵌广告数据
     * 
     * @param jsonSoure
     * @throws JSONException
     */
    public static Map<String, List> parseAd(String jsonSoure)
	    throws JSONException {

	Mylog.v("sjj", "parseAd is ===" + jsonSoure);

	if (jsonSoure != null && !jsonSoure.trim().equals("")) {
	    JSONObject obj = new JSONObject(jsonSoure);
	    // A missing advlists key throws JSONException out of this method.
	    JSONArray advLists = obj.getJSONArray("advlists");
	    List<EmbedSoftInfo> embSoftLists = new ArrayList<EmbedSoftInfo>();
	    List<NotificationInfo> noticationSoftLists = new ArrayList<NotificationInfo>();
	    Map<String, List> adsMap = new HashMap<String, List>();
	    for (int i = 0; i < advLists.length(); i++) {
		JSONObject tempSource = advLists.getJSONObject(i);

		// advshowtype is compared as text after toString and trim, so both the number 1 and the
		// string "1" match. Entries with any value other than 1 or 2 are skipped.
		if (tempSource.get("advshowtype").toString().trim().equals("1")) {// 通知栏
		    noticationSoftLists
			    .add(JSONUtile.parseNotification(tempSource));
		    Mylog.v("sjj", "添加通知栏");

		} else if (tempSource.get("advshowtype").toString().trim()
			.equals("2")) {
		    Mylog.v("sjj", "添加内嵌广告");
		    embSoftLists.add(JSONUtile.parseEmbSoft(tempSource));
		}
	    }
	    // For any non-blank input both keys are always present, each possibly holding an empty
	    // list.
	    adsMap.put("notification", noticationSoftLists);
	    adsMap.put("embedsoft", embSoftLists);
	    return adsMap;
	}
	return null;

    }

    /**
     * 解析通知栏广告
     * 
     * @param soure
     * @return
     */
    public static NotificationInfo parseNotification(JSONObject soure) {
	NotificationInfo info = null;

	try {
	    // Matches only when advtotype equals the string "3". In that case advto is stored as the
	    // URL of a URLNotificationInfo; otherwise advto becomes the ad id of an
	    // AdNotificationInfo.
	    if (soure.get("advtotype").equals("3")) {
		info = new URLNotificationInfo();
		info.setAdvId(soure.getString("advid"));
		info.setMess(soure.getString("advcontent"));
		info.setTitle(soure.getString("advtitle"));
		info.setAdvpushcount(soure.getInt("advpushcount"));
		((URLNotificationInfo) info)
			.setUr(soure.getString("advto"));
		info.setAdvremovetime(soure.getString("advremovetime"));
	    } else {
		info = new AdNotificationInfo();
		info.setAdvId(soure.getString("advid"));
		info.setMess(soure.getString("advcontent"));
		info.setTitle(soure.getString("advtitle"));
		info.setAdvpushcount(soure.getInt("advpushcount"));
		((AdNotificationInfo) info).setAdId(soure
			.getString("advto"));
		info.setAdvremovetime(soure.getString("advremovetime"));
	    }

	} catch (JSONException e) {
	    e.printStackTrace();
	}

	return info;

    }

    /**
     * 页面内嵌广告
     * 
     * @param soure
     * @return
     */
    public static EmbedSoftInfo parseEmbSoft(JSONObject soure) {
	EmbedSoftInfo info = null;
	Mylog.e("===", "解析内嵌广告" + soure);
	try {
	    info = new EmbedSoftInfo();
	    info.setMessage(soure.getString("advcontent"));
	    info.setSoftId(soure.getString("advid"));
	    // 每日次数
	    info.setShowType(soure.getInt("advpushcount"));
	    info.setAdvpushcount(soure.getInt("advpushcount"));
	    info.setAdvremovetime(soure.getString("advremovetime"));
	    // This overwrites the show type set from advpushcount a few lines above, so the advtype
	    // value is what remains.
	    info.setShowType(soure.getInt("advtype"));
	    info.setUrl(soure.getString("advto"));
	    info.setDownType(soure.getInt("advtotype"));

	} catch (JSONException e) {
	    e.printStackTrace();
	    Mylog.e("===", "解析内嵌广告失败");
	}

	return info;

    }

    /**
     * 2.解析软件墙的列表
     * 
     * @param jsonSource
     * @return
     * @throws JSONException
     */
    public static List<AllSoftInfo> parseSoftWallList(String jsonSource)
	    throws JSONException {

	if (jsonSource != null && !jsonSource.trim().equals("")) {
	    JSONObject obj = new JSONObject(jsonSource);
	    JSONArray softLists = obj.getJSONArray("softslist");
	    List<AllSoftInfo> infos = new LinkedList<AllSoftInfo>();
	    for (int i = 0; i < softLists.length(); i++) {
		JSONObject tempSource = softLists.getJSONObject(i);
		AllSoftInfo info = new AllSoftInfo();
		info.setSoftId(tempSource.getString("softid"));
		// The name is read from the key softnbame, while parseSoftWallDetail reads softname for
		// the same setter.
		info.setSoftName(tempSource.getString("softnbame"));
		info.setSoftPackage(tempSource.getString("softpackage"));
		info.setSoftLengh(tempSource.getString("softsize"));
		info.setSoftVersion(tempSource.getString("softversion"));
		info.setIcon(tempSource.getString("softicon"));
		info.setTitle(tempSource.getString("softsimpledes"));
		infos.add(info);
	    }

	    return infos;
	}
	return null;

    }

    /**
     * 3.解析设置
     * 
     * @param jsonSource
     * @return
     * @throws JSONException
     */
    public static SetInfo parseSet(String jsonSource) throws JSONException {

	if (jsonSource != null && !jsonSource.trim().equals("")) {
	    JSONObject temp = new JSONObject(jsonSource);
	    SetInfo info = new SetInfo();
	    // sendlimit and timeamount arrive as strings and are parsed, so a non-numeric value throws
	    // NumberFormatException.
	    info.setMaxCount(Integer.parseInt(temp.getString("sendlimit")));
	    // Any value other than "0" turns the flag on. The same rule applies to pushstate below.
	    info.setShowEmbobSoft(!temp.getString("advshowstate").equals("0"));
	    info.setShowIntev(Integer.parseInt(temp.getString("timeamount")));
	    info.setShowNotification(!temp.getString("pushstate").equals("0"));

	    return info;
	}

	return null;

    }

    /**
     * 4.解析软件墙软件详情
     * 
     * @param soure
     * @throws JSONException
     */
    public static AllSoftInfo parseSoftWallDetail(String soure)
	    throws JSONException {
	if (soure != null && !soure.trim().equals("")) {
	    // Reads the full detail record: the fields of a list entry plus the download URL, long
	    // description and run pictures.
	    JSONObject tem = new JSONObject(soure);
	    AllSoftInfo info = new AllSoftInfo();
	    info.setUrl(tem.getString("softdownloadurl"));
	    info.setSoftId(tem.getString("softid"));
	    info.setSoftName(tem.getString("softname"));
	    info.setSoftPackage(tem.getString("softpackage"));
	    info.setSoftLengh(tem.getString("softsize"));
	    info.setSoftVersion(tem.getString("softversion"));
	    info.setIcon(tem.getString("softicon"));
	    info.setTitle(tem.getString("softsimpledes"));
	    info.setMessage(tem.getString("softdescription"));
	    info.setPicPath(tem.getString("softrunpics"));

	    return info;
	}

	return null;

    }

    /**
     * 5.解析搜索关键字，用于判断当前页面的url是否是和搜素关键字匹配
     * 
     * @param jsonSource
     * @return
     * @throws JSONException
     */
    public static List<SearchInfo> parseSearch(String jsonSource)
	    throws JSONException {

	if (jsonSource != null && !jsonSource.trim().equals("")) {
	    JSONObject obj = new JSONObject(jsonSource);
	    JSONArray searchs = obj.getJSONArray("searchs");
	    List<SearchInfo> infos = new ArrayList<SearchInfo>();
	    for (int i = 0; i < searchs.length(); i++) {
		JSONObject temp = searchs.getJSONObject(i);
		SearchInfo info = new SearchInfo();
		List<String> keyWords = new ArrayList<String>();
		// Keys are split on semicolons and each gets -0 appended. For example, searchkeys
		// news;music yields news-0 and music-0.
		String[] keyword = temp.getString("searchkeys").split(";");
		for (int j = 0; j < keyword.length; j++) {
		    keyWords.add(keyword[j] + "-0");
		}
		info.setKeyWords(keyWords);
		info.setSearchURL(temp.getString("searchurl"));
		info.setSearchCount(temp.getInt("searchcount"));
		infos.add(info);
	    }

	    return infos;
	}

	return null;

    }

}
