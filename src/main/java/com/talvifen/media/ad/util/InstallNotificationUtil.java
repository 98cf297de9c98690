/*
 * Shows a notification that a downloaded package is ready to install, then swaps it for one that
 * opens the installed app. Both notifications use the same notificationId, so openSoft first
 * cancels the install notification and then posts its replacement. The notification manager is
 * taken from BootService.ctx when the object is built, so that context must already be set. The
 * launch target is found by asking the package manager for launcher activities in the package
 * named by the FileDownload.
 */
package com.talvifen.media.ad.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.talvifen.media.ad.net.FileDownload;
import com.talvifen.media.manager.integrate.send.BootService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstallNotificationUtil {
	private Notification notification;
	/**
	 * Taken from the current time cut to int, so each instance normally gets its own id. That id
	 * is shared by both of its notifications.
	 */
	private int notificationId = (int) System.currentTimeMillis();
	private NotificationManager notificationManager = (NotificationManager) BootService.ctx
			.getSystemService(Context.NOTIFICATION_SERVICE);
	private FileDownload mFileDownload;


	public InstallNotificationUtil(FileDownload mFileDownload){
		this.mFileDownload = mFileDownload;
	}

	public void showDownedNotification(Context context) {
		if (context != null) {
			File tempFile = new File(mFileDownload.getLocalpath());
			notification = new Notification(
					android.R.drawable.sym_def_app_icon, mFileDownload.getShowName(),
					System.currentTimeMillis());
			// Marked ongoing so the user cannot swipe it away. It stays until openSoft cancels it.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;

			Intent it = new Intent(Intent.ACTION_VIEW);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setDataAndType(Uri.fromFile(tempFile),
					"application/vnd.android.package-archive");
			// Tapping the notification opens the installer on the file at the download's local
			// path.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					it, 0);
			notification.setLatestEventInfo(context, mFileDownload.getShowName(), "下载完成，点击安装！",
					contentIntent);
			notificationManager.notify(notificationId, notification);
		}
	}

	public void openSoft(Context context) {
		notificationManager.cancel(notificationId);

		notification = new Notification(
				android.R.drawable.sym_def_app_icon, mFileDownload.getShowName(),
				System.currentTimeMillis());
		// Unlike the install notification, this one goes away when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;

		// The package name is trimmed before the lookup. If no launcher activity is found, nothing
		// is posted, even though the install notification has already been cancelled.
		Intent it = startAppByPackageName(context, mFileDownload.getPackageName().trim());
		if(it != null){
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					it, 0);
			notification.setLatestEventInfo(context, mFileDownload.getShowName(), "点击打开",
					contentIntent);
			notificationManager.notify(notificationId, notification);
		}
	}

	/**
	 * 根据包名启动app
	 * */
	private Intent startAppByPackageName(Context context,
			String packageName) {
		List<ResolveInfo> list = getResolveInfoList(context, packageName);
		Intent mIntent = null;
		if (list == null || list.size() == 0) {
			mIntent = null;
		} else {
			// When the package has several launcher activities, the first one returned is used.
			ResolveInfo info = list.get(0);

			final ComponentName componentName = new ComponentName(
					info.activityInfo.applicationInfo.packageName,
					info.activityInfo.name);
			final int launchFlags = Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
			mIntent = getLaunchIntent(componentName, launchFlags);
		}
		return mIntent;
	}

	private static List<ResolveInfo> getResolveInfoList(Context context,
			String packageName) {
		PackageManager mPackageManager = context.getPackageManager();

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		List<ResolveInfo> list = mPackageManager.queryIntentActivities(intent,
				0);
		// Turns a null result into an empty list, so the caller needs only the size check.
		if (list == null) {
			list = new ArrayList<ResolveInfo>();
		}
		return list;
	}

	/**
	 * Builds an explicit MAIN/LAUNCHER intent for the given component. With the caller's NEW_TASK
	 * and RESET_TASK_IF_NEEDED flags it behaves like a launcher tap.
	 */
	private Intent getLaunchIntent(ComponentName componentName,
			int appendFlags) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(appendFlags);
		intent.setComponent(componentName);
		return intent;
	}

	public FileDownload getmFileDownload() {
		return mFileDownload;
	}

	public void setmFileDownload(FileDownload mFileDownload) {
		this.mFileDownload = mFileDownload;
	}
}
