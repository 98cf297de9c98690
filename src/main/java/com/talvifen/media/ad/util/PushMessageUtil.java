/*
 * Fetches ad-related JSON from server URLs through Correspond, parses it with JSONUtile and syncs
 * the results into the local DAO tables and SharedPreferenceUtil settings. Each method waits on
 * its request and then writes the parsed data. A JSONException is logged and leaves the stored
 * data as it was. getSoftDetailJson also sends a broadcast when it finishes so that listeners can
 * react for that soft ID.
 */
package com.talvifen.media.ad.util;

import android.content.Context;
import android.content.Intent;

import com.talvifen.media.ad.bean.AllSoftInfo;
import com.talvifen.media.ad.bean.EmbedSoftInfo;
import com.talvifen.media.ad.bean.NotificationInfo;
import com.talvifen.media.ad.bean.SetInfo;
import com.talvifen.media.ad.dao.AllSoftDao;
import com.talvifen.media.ad.dao.EmbedSoftDao;
import com.talvifen.media.ad.dao.NotificationInfoDao;
import com.talvifen.media.ad.dao.SharedPreferenceUtil;
import com.talvifen.media.ad.net.Correspond;
import com.talvifen.media.util.Mylog;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PushMessageUtil {
	/**
	 * 获取所有的广告信息
	 * @param url
	 * @param context
	 */
	public static void getADJson(String url,  Context context) {
		Correspond correspond = new Correspond();
		String  data=correspond.requesturl(url);
		Mylog.e("===", "data is "+data+" , url is "+url);
		Map<String, List> map = null;
		try {
			map = JSONUtile.parseAd(data);
			if(map!=null){
				// The keys "notification" and "embedsoft" pick the two lists out of a raw-typed
				// map, so the element types are not checked here.
				List<NotificationInfo> notificationInfos=map.get("notification");
				List<EmbedSoftInfo> embedSoftInfos=map.get("embedsoft");
				//先删除通知库数据
				if(notificationInfos!=null){
					NotificationInfoDao.deleteAll(context);
					//再插入新的数据
					NotificationInfoDao.insertSoft(context, notificationInfos);
				}
				EmbedSoftDao.insertSoft(context, embedSoftInfos);
				if(notificationInfos != null && notificationInfos.size() > 0){
					// The push interval from the first notification is saved only when the stored
					// interval differs from INFERV_DEFAULT; while the default is stored, it stays.
					if(SharedPreferenceUtil.getPushInfer(context) != SharedPreferenceUtil.INFERV_DEFAULT)
						SharedPreferenceUtil.setPushInfer(context, notificationInfos.get(0).getAdvpushcount());  //推送间隔
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}
	/**
	 * 获取所有的软件墙信息
	 * @param url
	 * @param context
	 */
	public static void getSoftListJson(String url, Context context) {
		Correspond correspond = new Correspond();
		String  data=correspond.requesturl(url);
		try {
			List<AllSoftInfo>  infos = JSONUtile.parseSoftWallList(data);
			if (infos != null && infos.size() > 0){
				List<AllSoftInfo> infoDB = AllSoftDao.getAllSortInfos(context);
				// Each stored entry whose softId matches an incoming one is deleted, so the insert
				// below replaces it instead of duplicating it; stored entries missing from the
				// response are kept. This costs stored-count times incoming-count comparisons.
				if (infoDB != null && infoDB.size() > 0){
					for (int i = 0;i < infoDB.size();i ++){
						AllSoftInfo tem = infoDB.get(i);
						for (AllSoftInfo info : infos) {
							if (tem.getSoftId() != null && tem.getSoftId().equals(info.getSoftId())) {
								AllSoftDao.deleteByAdId(context, tem.getSoftId());
							}
						}
					}
				}
				AllSoftDao.insertSoft(context, infos);
			}
		} catch (JSONException e) {
			Mylog.e("", "得到软件墙列表失败" + e.getMessage());
			e.printStackTrace();
		}

	}
	/**
	 * 软件墙里的每条详细信息
	 * @param url
	 * @param context
	 */
	public static AllSoftInfo getSoftDetailJson(String url,String id,Context context) {
		Correspond correspond = new Correspond();
		// The id is appended directly to url, so url must already end where the id belongs.
		String  data=correspond.requesturl(url+id);
		AllSoftInfo info = null;
		Mylog.v("", "得到详细信息，　" + id + " , " + data);
		try {
			info = JSONUtile.parseSoftWallDetail(data);
			if (info != null){
				List<AllSoftInfo> infos = AllSoftDao.getAllSortInfosBySoftId(context, info.getSoftId());
				if (infos != null && infos.size() > 0){
					AllSoftDao.deleteByAdId(context, info.getSoftId());
				}
				AllSoftDao.insertSoft(context, info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
                Mylog.v("dbg", "getSoftDetailJson e is ==="+e.getMessage());
		}

        // The broadcast is sent even when the request or parsing failed, and it carries the
        // requested id, not the parsed one; receivers cannot tell success from failure by the
        // intent alone.
        sendBroadCast(context, id);

        return info;
	}

    public static void sendBroadCast(Context ctx, String softId){
        Intent intent = new Intent("com.android_comment.data_load_finish");
        intent.putExtra("data_load_finish_id", softId);
        ctx.sendBroadcast(intent);
    }

	/**
	 * 获取广告主配置信息。
	 * @param url
	 * @param context
	 */
	public static void getSETJson(String url, Context context) {
		Correspond correspond = new Correspond();
		String  data = correspond.requesturl(url);
		Mylog.v("====",data+"");
		SetInfo setInfo = null;
		try {
			setInfo = JSONUtile.parseSet(data);
			if(setInfo!=null){
				SharedPreferenceUtil.setEmbobShow(context, setInfo.isShowEmbobSoft());
				SharedPreferenceUtil.setMaxCount(context, setInfo.getMaxCount());
				SharedPreferenceUtil.setshouldPushNotification(context, setInfo.isShowNotification());
				// Here the push interval is overwritten unconditionally, unlike in getADJson,
				// which keeps a stored default.
				SharedPreferenceUtil.setPushInfer(context, setInfo.getShowIntev());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	

}
