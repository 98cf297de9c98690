/*
 * Builds and posts ad notifications whose tap action depends on the kind of NotificationInfo.
 * getIntent chooses the target, sets the clear flags on the notification and records a push event
 * through DataCollect. showNotification wraps that intent in a service or activity PendingIntent,
 * then inflates the notification's own layout to put the ad icon into its first ImageView.
 * showNotificationByAdvId loads a stored ad and its icon path before showing it.
 * cancleNotificationByAdvId removes a notification using the numeric ad id as its notification id.
 */
package com.talvifen.media.ad.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvifen.media.ad.bean.AdNotificationInfo;
import com.talvifen.media.ad.bean.AllSoftInfo;
import com.talvifen.media.ad.bean.NotificationInfo;
import com.talvifen.media.ad.bean.URLNotificationInfo;
import com.talvifen.media.ad.dao.AllSoftDao;
import com.talvifen.media.ad.dao.NotificationInfoDao;
import com.talvifen.media.ad.dao.PicDownDao;
import com.talvifen.media.ad.ui.SoftWallDetailActivity;
import com.talvifen.media.manager.integrate.send.BootService;
import com.talvifen.media.users.analysis.DataCollect;

import java.util.List;

public class MyNotificationUtil {
    public static final int SHOW_URL_INTENT = 100;
    public static final int DOWNLOAD_INTENT = 200;
    /**
     * 显示通知栏
     * 
     * @param context
     * @param info
     *            通知信息
     * @param autoClear
     *            为true时设置通知的清除方式
     */
    public static void showNotification(Context context,
	    NotificationInfo info, boolean autoClear) {
	if (context != null) {
	    NotificationManager notificationManager = (NotificationManager) context
		    .getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = new Notification(
		    android.R.drawable.sym_def_app_icon, info.getTitle(),
		    System.currentTimeMillis());
	    notification.defaults = Notification.DEFAULT_LIGHTS;
	    Intent goIntent = getIntent(info, context, notification,
		    notificationManager, autoClear);
	    PendingIntent detailIntent = null;
	    // The intent goes to BootService only when getIntent marked it for automatic download;
	    // otherwise it starts an activity. The notification id doubles as the request code, so
	    // each ad keeps its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras for
	    // the same ad.
	    if (goIntent.getBooleanExtra("AUTO_DOWNLOAD_SOFT_STRING", false)) {
		detailIntent = PendingIntent.getService(context,
			info.getNotificationId(), goIntent,
			PendingIntent.FLAG_UPDATE_CURRENT);
	    } else {
		detailIntent = PendingIntent.getActivity(context,
			info.getNotificationId(), goIntent,
			PendingIntent.FLAG_UPDATE_CURRENT);
	    }
	    notification.setLatestEventInfo(context, info.getTitle(),
		    info.getMess(), detailIntent);
	    // contentView exists only after setLatestEventInfo has run, so this step must follow it.
	    // The layout is inflated locally just to find an ImageView id. Any failure is swallowed,
	    // and the notification is posted without the custom icon.
	    try {
		LinearLayout group = new LinearLayout(context);
		ViewGroup layout = (ViewGroup) notification.contentView.apply(
			context, group);
		recurseGroup(layout, context, notificationManager,
			notification, info);
	    } catch (Exception e) {

	    }

	    notificationManager.notify(info.getNotificationId(), notification);

	}
    }

    /**
     * Depth-first search that stops at the first child that is either an ImageView or a ViewGroup.
     * It returns true for the ImageView, or else the nested search's result, so children after a
     * ViewGroup are never visited. It returns true when an ImageView is found, even if no bitmap
     * could be loaded.
     */
    private static boolean recurseGroup(ViewGroup gp, Context context,
	    NotificationManager notificationManager, Notification notification,
	    NotificationInfo info) {
	final int count = gp.getChildCount();
	for (int i = 0; i < count; i++) {
	    if (gp.getChildAt(i) instanceof ImageView) {
		Bitmap mIcon = AllUtil.getImageFromLocalPath(info.getBit(),
			context, 60, 60);
		if (mIcon != null) {
		    notification.contentView.setImageViewBitmap(
			    ((ImageView) gp.getChildAt(i)).getId(), mIcon);
		}
		return true;
	    } else if (gp.getChildAt(i) instanceof ViewGroup) {
		return recurseGroup((ViewGroup) gp.getChildAt(i), context,
			notificationManager, notification, info);
	    }

	}
	return false;

    }

    /**
     * 获得通知栏点击响应Intent
     * 
     * @param info 通知栏广告实体bean
     * @param context 
     * @param notification notification参数
     * @param notificationManager 
     * @param autoClear  为true时设置通知的清除方式
     * @return  点击notification栏后触发的intent
     */
    private static Intent getIntent(NotificationInfo info, Context context,
	    Notification notification, NotificationManager notificationManager,
	    boolean autoClear) {
	Intent goIntent = new Intent();
	goIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	// URL ads become a plain VIEW intent on the stored address, which the system resolves to a
	// handler such as a browser.
	if (info instanceof URLNotificationInfo) {
	    if (autoClear) {
		notification.flags = Notification.FLAG_NO_CLEAR
			| Notification.FLAG_AUTO_CANCEL;

	    }
	    DataCollect.submitUserBehavior(context, "op_push",
		    "info_data_notification",
		    ((URLNotificationInfo) info).getAdvId());
	    goIntent = new Intent();
	    goIntent.setAction(Intent.ACTION_VIEW);

	    Uri content_url = Uri.parse(((URLNotificationInfo) info).getUr());

	    goIntent.setData(content_url);

	} else if (info instanceof AdNotificationInfo) {
	    DataCollect.submitUserBehavior(context, "op_push",
		    "info_data_notification",
		    ((AdNotificationInfo) info).getAdvId());
	    // An ad id containing http carries a download address and a package name separated by '|'.
	    // A value X|Y yields address X and package Y. Without a '|', the [1] lookup throws
	    // ArrayIndexOutOfBoundsException.
	    if(((AdNotificationInfo) info).getAdId().indexOf("http") != -1){
	    	if (autoClear) {
		    notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
	    	String [] urlPackageString = ((AdNotificationInfo) info)
    		.getAdId().split("\\|");
	    	goIntent.setClass(context, BootService.class);
	    	goIntent.putExtra("AUTO_DOWNLOAD_SOFT_URL", urlPackageString[0]);
	    	goIntent.putExtra("AUTO_DOWNLOAD_SOFT_ADV_ID", info.getAdvId());
	    	goIntent.putExtra("AUTO_DOWNLOAD_SOFT_STRING", true);
	    	goIntent.putExtra("AUTO_DOWNLOAD_SOFT_SOFTID", "");
	    	goIntent.putExtra("AUTO_DOWNLOAD_SOFT_NAME", info.getTitle());
	    	goIntent.putExtra("AUTO_DOWNLOAD_SOFT_PACKAGE", urlPackageString[1]);
	    }else{
	    	// Otherwise the ad id names a software-wall entry, which opens in
	    	// SoftWallDetailActivity.
	    	if (autoClear) {
	    	    notification.flags = Notification.FLAG_NO_CLEAR
	    		    | Notification.FLAG_AUTO_CANCEL;

	    	}
	    	goIntent.setClass(context, SoftWallDetailActivity.class);
	    	goIntent.putExtra("ADVERTISEMENT_ID", ((AdNotificationInfo) info)
	    		.getAdId());
	    	goIntent.putExtra("data_collect_id", info.getAdvId());
	    	goIntent.putExtra("jump_from_notification", true);
	    }
	} else {
	    // Any other NotificationInfo type opens a fixed web page and is not reported to
	    // DataCollect.
	    goIntent = new Intent();
	    goIntent.setAction(Intent.ACTION_VIEW);
	    Uri content_url = Uri.parse("http://www.baidu.com");
	    goIntent.setData(content_url);
	}
	return goIntent;
    }

    /**
     * 根据广告ID，从数据库中获取相应的通知信息
     * 
     * @param advId
     *            广告id
     * @param context
     */
    public static void showNotificationByAdvId(String advId, Context context) {
	// advId must be numeric as well as non-blank, because it is parsed as the notification id
	// further down.
	if (advId != null && !advId.trim().equals("") && context != null) {
	    List<NotificationInfo> infos = NotificationInfoDao
		    .getSortInfoByAdvId(context, advId);
	    if (infos != null && infos.size() > 0) {
		NotificationInfo notification = infos.get(0);
		List<AllSoftInfo> softInfo = AllSoftDao
			.getAllSortInfosBySoftId(context,
				((AdNotificationInfo) notification).getAdId());
		if (softInfo != null && softInfo.size() > 0) {
		    String path = PicDownDao.getPicByUrl(BootService.ctx,
			    softInfo.get(0).getIcon());
		    if (path != null) {
			notification.setBit(path);
			// The id comes from advId only when an icon path was found; otherwise the stored
			// record's own id is used.
			notification.setNotificationId(Integer.parseInt(advId));
		    }
		}

		showNotification(context, notification, false);

	    }

	}

    }

    /**
     * 根据广告ID，将相应id的通知栏清掉
     * @param advId
     * @param context
     */
    public static void cancleNotificationByAdvId(String advId, Context context) {
	if (advId != null && !advId.trim().equals("") && context != null) {
	    NotificationManager notificationManager = (NotificationManager) context
		    .getSystemService(Context.NOTIFICATION_SERVICE);
	    // A non-numeric advId throws NumberFormatException. Numeric ids match the ones set by
	    // showNotificationByAdvId.
	    int id = Integer.parseInt(advId);
	    notificationManager.cancel(id);

	}
    }
}
