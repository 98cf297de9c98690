/*
 * Turns each broadcast into at most one notification ad, throttled to one attempt per ten seconds
 * and gated by counters kept through SharedPreferenceUtil. onReceive calls send, which compares
 * the day of month of now with that of the last shown time. A new day resets the daily count and
 * starts MyASyncTask; on the same day the task starts only once AllConfiger.NOTIFICATION_SHOW_TIME
 * has passed. The task refreshes server data, picks the next eligible ad through getValueInfo and
 * attaches an icon path. onPostExecute shows the notification and records the show time and count
 * that the next send reads.
 */
package com.talvifen.media.ad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.talvifen.media.ad.bean.AdNotificationInfo;
import com.talvifen.media.ad.bean.AllConfiger;
import com.talvifen.media.ad.bean.AllSoftInfo;
import com.talvifen.media.ad.bean.NotificationInfo;
import com.talvifen.media.ad.bean.URLNotificationInfo;
import com.talvifen.media.ad.dao.AllSoftDao;
import com.talvifen.media.ad.dao.NotificationInfoDao;
import com.talvifen.media.ad.dao.PicDownDao;
import com.talvifen.media.ad.dao.SharedPreferenceUtil;
import com.talvifen.media.ad.net.FileDownload;
import com.talvifen.media.ad.util.AllUtil;
import com.talvifen.media.ad.util.MyNotificationUtil;
import com.talvifen.media.ad.util.PackageData;
import com.talvifen.media.ad.util.PicDownloadUtil;
import com.talvifen.media.ad.util.PushMessageUtil;
import com.talvifen.media.manager.integrate.send.BootService;
import com.talvifen.media.users.analysis.DataCollect;
import com.talvifen.media.users.analysis.mobilephoneInfo.MobilePhoneInfo;
import com.talvifen.media.util.Mylog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 广告轮播接收器
 * 
 * 
 */
public class AdShowRec extends BroadcastReceiver {

	
	/**
	 * Time of the last accepted broadcast. It is an instance field, so the ten-second throttle
	 * only covers broadcasts delivered to the same receiver object.
	 */
	private long lastSendTime = 0;

	/**
	 * Two-digit day of month, e.g. "07", which send parses to 7; months and years are not part of
	 * the comparison.
	 */
	public static final String TIME_FORMAT = "dd";
	public static SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);

	@Override
	public void onReceive(Context context, Intent intent) {
		Mylog.v("", "onReceive");
		// Example: after an accepted broadcast at 0 ms, one at 9,000 ms is dropped, while one at
		// 10,001 ms is sent and becomes the new stamp.
		if (System.currentTimeMillis() - lastSendTime > 10000) {
			lastSendTime = System.currentTimeMillis();
			send(context, intent);
		}
	}

	private void send(final Context context, Intent intent) {
		Long currentTime = System.currentTimeMillis();
		Long lastShowTime = SharedPreferenceUtil.getLastShowTime(context);
		int currentDate = Integer.parseInt(format.format(new Date(currentTime)));
		int lastShowDate = Integer.parseInt(format.format(new Date(lastShowTime)));
		// These values are only logged here; doInBackground reads them again itself before
		// deciding.
		int maxCount = SharedPreferenceUtil.getMaxCount(context);
		int currentCount = SharedPreferenceUtil.getCurrentCount(context);
		int interval = SharedPreferenceUtil.getPushInfer(context);
		Mylog.v("==============", "currentTime is " + currentTime + " , lastShowTime " + lastShowTime + " ,currentDate is " + currentDate + ", lastShowDate is "
				+ lastShowDate + " ,, interval is " + interval + " , currentCount is " + currentCount + " ,maxCount is  " + maxCount);

		// On a day change the daily counter goes back to 0; onPostExecute increments it and
		// doInBackground compares it with maxCount.
		if (lastShowDate != currentDate) {
			new MyASyncTask().execute("");
			SharedPreferenceUtil.setCurrentCount(context, 0);

		} else {
			// Same day: only starts the task after NOTIFICATION_SHOW_TIME ms since the last show;
			// the task then applies its own interval and count checks.
			if (currentTime - lastShowTime >= AllConfiger.NOTIFICATION_SHOW_TIME) {
				new MyASyncTask().execute("");
			}
		}
	}
	
	/**
	 * Returns false for local hours 0 through 7 and true from hour 8 on; if parsing fails, act
	 * stays true.
	 */
	private boolean isGreatTime(){
		boolean act = true;
		SimpleDateFormat formatTime = new SimpleDateFormat("HH");
		String hourText = formatTime.format(new Date());
		try {
			int hour = Integer.parseInt(hourText);
			Mylog.v("当前时间", hour + "");
			if (hour >= 0 && hour < 8) {
				act = false;
			}
		} catch (Exception e) {
		}
		return act;
	}

	/**
	 * Does network and database work off the main thread and hands the chosen notification, or
	 * null, to onPostExecute.
	 */
	class MyASyncTask extends AsyncTask<String, NotificationInfo, NotificationInfo> {

		/**
		 * Shared by all recursive getValueInfo calls of one task, bounding how many list entries
		 * are tried.
		 */
		int count = 0;
		@Override
		protected NotificationInfo doInBackground(String... params) {
			// Runs on every task start, before the gating check, so data is reported and config
			// refreshed even when no ad is shown.
			DataCollect.send(BootService.ctx, true);
			PushMessageUtil.getSETJson("http://ads.example:6969/adv_platform/servicedata.do?serviceid=projectlists&sid=" + MobilePhoneInfo.getSid(BootService.ctx), BootService.ctx);
			NotificationInfo info = null;
			int maxCount = SharedPreferenceUtil.getMaxCount(BootService.ctx);
			int currentCount = SharedPreferenceUtil.getCurrentCount(BootService.ctx);
			int interval = SharedPreferenceUtil.getPushInfer(BootService.ctx);
			// 上次展示广告的时间
			long lastPushTime = SharedPreferenceUtil.getLastShowTime(BootService.ctx);
			boolean canShowNotification = SharedPreferenceUtil.shouldPushNotification(BootService.ctx);
			// All five must hold. Example: interval 30 needs more than 1,800,000 ms since the last
			// push, the count must be below the daily max, push must be enabled, and the hour must
			// not be 0 to 7.
			if (AllUtil.isConnect() && System.currentTimeMillis() - lastPushTime > interval * 60 * 1000 && currentCount < maxCount && canShowNotification && isGreatTime()) {
				// 获取广告数据
				PushMessageUtil.getADJson("http://ads.example:6969/adv_platform/servicedata.do?serviceid=advlist&address=", BootService.ctx);
				List<NotificationInfo> infos = NotificationInfoDao.getAllSortInfos(BootService.ctx);
				// 获取应用数据
				PushMessageUtil.getSoftListJson("http://ads.example:6969/adv_platform/servicedata.do?serviceid=softslist", BootService.ctx);
				// Stored round-robin position; getValueInfo saves the position after the entry it
				// returns.
				int index = SharedPreferenceUtil.getLashNotificationIndex(BootService.ctx);
				info = getValueInfo(index, infos);

				// URL notifications are returned as they are; any other subtype is cast to
				// AdNotificationInfo.
				if (info != null && !(info instanceof URLNotificationInfo)) {
					String id = ((AdNotificationInfo) info).getAdId();
					if (id.indexOf("http") != -1) {
						List<AllSoftInfo> softInfos = AllSoftDao.getAllSortInfos(BootService.ctx);
						Mylog.e("====", "====" + softInfos.size());
						if (softInfos != null && softInfos.size() > 0) {
							AllSoftInfo softInfo = null;
							for (int i = 0; i < softInfos.size(); i++) {
								softInfo = softInfos.get(i);
								// When the loop ends, softInfo is the matching entry or null.
								if (softInfo != null && softInfo.getSoftId() != null && softInfo.getSoftId().trim().equals(((AdNotificationInfo) info).getAdId().split("\\|")[3].trim())) {
									break;
								} else {
									softInfo = null;
								}
							}
							if (softInfo != null) {
								// Uses a stored local copy of the icon if there is one; otherwise
								// it downloads the icon on this thread and looks it up again.
								String path = PicDownDao.getPicByUrl(BootService.ctx, softInfo.getIcon());
								if (path != null) {
									info.setBit(path);
								} else {
									if (softInfo != null && softInfo.getIcon() != null && softInfo.getIcon().trim().equals("")) {

									}
									PicDownloadUtil util = new PicDownloadUtil();
									// The file name keeps the leading slash, e.g. ".../icon.png"
									// becomes "/icon.png".
									FileDownload fileDownload = new FileDownload(softInfo.getIcon(), softInfo.getIcon().substring(softInfo.getIcon().lastIndexOf("/")));
									util.download(fileDownload);
									// 重新获取处理完的图标的地址
									path = PicDownDao.getPicByUrl(BootService.ctx, softInfo.getIcon());
									if (path != null) {
										info.setBit(path);
									}
								}
							}
						}
					} else {
						// Without "http", the adId is a soft ID: fetch its details and replace the
						// stored row, deleting first so only one row per soft ID remains.
						AllSoftInfo softInfo = PushMessageUtil.getSoftDetailJson("http://ads.example:6969/adv_platform/servicedata.do?serviceid=soft&softid=", ((AdNotificationInfo) info).getAdId(), BootService.ctx);
						if (softInfo != null) {
							AllSoftDao.deleteByAdId(BootService.ctx, softInfo.getSoftId());
							AllSoftDao.insertSoft(BootService.ctx, softInfo);
							String path = PicDownDao.getPicByUrl(BootService.ctx, softInfo.getIcon());
							if (path != null) {
								info.setBit(path);
							} else {
								PicDownloadUtil util = new PicDownloadUtil();
								FileDownload fileDownload = new FileDownload(softInfo.getIcon(), softInfo.getIcon().substring(softInfo.getIcon().lastIndexOf("/")));
								util.download(fileDownload);
								// Also downloads the promotional picture, but only the icon path
								// is attached to the notification.
								FileDownload fileDownload2 = new FileDownload(softInfo.getPicPath(), softInfo.getPicPath().substring(softInfo.getPicPath().lastIndexOf("/")));
								new PicDownloadUtil().download(fileDownload2);
								// 重新获取处理完的图标的地址
								path = PicDownDao.getPicByUrl(BootService.ctx, softInfo.getIcon());
								if (path != null) {
									info.setBit(path);
								}
							}
						} else {
							// If the details can't be fetched, the ad is dropped and nothing is
							// shown.
							info = null;
						}
					}
				}
			}
			return info;
		}

		@Override
		protected void onPostExecute(NotificationInfo result) {
			super.onPostExecute(result);
			// Only a shown notification updates the last show time and the daily count, so a null
			// result leaves both gates unchanged.
			if (result != null) {
				MyNotificationUtil.showNotification(BootService.ctx, result, true);
				SharedPreferenceUtil.setLastShowTime(BootService.ctx, System.currentTimeMillis());
				SharedPreferenceUtil.setCurrentCount(BootService.ctx, SharedPreferenceUtil.getCurrentCount(BootService.ctx) + 1);
			}

		}

		/**
		 * Starting at index modulo the list size, returns the first entry that has a push count
		 * above -1, is before its removal time, and is either a URL notification or an ad whose
		 * app is not installed. It recurses with index + 1 on rejection, up to infos.size() + 1
		 * calls per task, so with 3 entries the first one can be tried twice.
		 */
		private NotificationInfo getValueInfo(int index, List<NotificationInfo> infos) {
			Mylog.v("===", "得到通知栏信息，总通知栏数为：" + infos.size() + " , index is " + index);
			NotificationInfo info = null;
			// An empty list returns null without advancing the stored index.
			if (infos.size() == 0) {
				Mylog.v("====", 0 + "");
				info = null;
			} else {
				info = infos.get(index % infos.size());
				// Written as a yyyyMMddHHmmss number, a later time always gives a larger value, so
				// the two times can be compared as longs.
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
				boolean isInDate = true;
				try {
					long currentDate = Long.parseLong(fmt.format(new Date()));
					long removeDate = Long.parseLong(info.getAdvremovetime());
					Mylog.v("====", 1 + "" + currentDate + " ,, " + removeDate + " ,, " + info.getAdvpushcount());
					if (currentDate < removeDate) {
						isInDate = true;
					} else {
						isInDate = false;
					}
				} catch (Exception e) {
					Mylog.e("", "得到通知失败" + e.getMessage());
					e.printStackTrace();
				}
				if (info.getAdvpushcount() > -1 && isInDate) {
					// 如果从服务器中获取的应用尚未安装则返回该通知
					if (info instanceof AdNotificationInfo) {
						String adId = ((AdNotificationInfo) info).getAdId();
						String apkUrl = null;
						String packageName = null;
						try {
							// The pipe must be escaped because split takes a regex. A record with
							// fewer than two fields throws, and the catch leaves apkUrl or
							// packageName null.
							String parts[] = adId.split("\\|");
							apkUrl = parts[0];
							packageName = parts[1];
						} catch (Exception e) {

						}
						if (apkUrl != null && packageName != null && apkUrl.indexOf("http") != -1 && !PackageData.hasInstalled(packageName, BootService.ctx)) {
							// The saved index may grow beyond the list size; the modulo on the
							// next read wraps it.
							SharedPreferenceUtil.setLashNotificationIndex(BootService.ctx, (index + 1));
							return info;
						}
						// Otherwise the package comes from the first stored soft entry for this
						// adId.
						List<AllSoftInfo> softinfos = AllSoftDao.getAllSortInfosBySoftId(BootService.ctx, ((AdNotificationInfo) info).getAdId());
						if (softinfos != null && softinfos.size() > 0) {
							if (!PackageData.hasInstalled(softinfos.get(0).getSoftPackage(), BootService.ctx)) {
								SharedPreferenceUtil.setLashNotificationIndex(BootService.ctx, (index + 1));
								return info;
							}
						}
					}
					if (info instanceof URLNotificationInfo) {
						SharedPreferenceUtil.setLashNotificationIndex(BootService.ctx, (index + 1));
						return info;
					}

				}
				// Rejected entries fall through to here; once count reaches the list size the
				// search gives up with null.
				if (count >= infos.size()) {
					info=null;
				} else {
					count++;
					info = getValueInfo(index + 1, infos);
				}
			}
			return info;
		}

	}

}
