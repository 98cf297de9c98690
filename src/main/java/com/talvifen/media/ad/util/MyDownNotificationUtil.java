/*
 * Shows and updates a download-progress notification, then removes it once the download reaches
 * 100 percent. showDowningNotification must run first, because it stores the context, the file
 * name and the Notification that every progress update reuses. updateNotification passes changed
 * values to the Handler, which rewrites the notification text on the thread that built this
 * object. The final cancel is queued on that same Handler.
 */
package com.talvifen.media.ad.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talvifen.media.manager.integrate.send.BootService;

import java.io.File;

public class MyDownNotificationUtil {
	private Notification notification;
	private NotificationManager notificationManager;
	private int notificationId = (int) System.currentTimeMillis();
	private int lastProgress;
	private Context context;
	private String tempName;
    public MyDownNotificationUtil(){
    	notificationManager = (NotificationManager) BootService.ctx
    			.getSystemService(Context.NOTIFICATION_SERVICE);
    }

	/**
	 * Uses the Looper of the constructing thread, so this object must be built on a thread that
	 * has one. msg.what carries the percentage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			File tempFile = new File(tempName);
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setDataAndType(Uri.fromFile(tempFile),
					"application/vnd.android.package-archive");
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					it, 0);
			notification.setLatestEventInfo(context, tempName, "正在下载:" + msg.what
					+ "%", contentIntent);
			notificationManager.notify(notificationId, notification);
		}
	};

	public void showDowningNotification(Context context, String name) {
		if (context != null) {
			this.context = context;
			this.tempName = name;
			File tempFile = new File(name);
			// The title is the part after the last slash, so /sdcard/d/a.apk gives a.apk. Progress
			// updates later use the full path as the title.
			String fileName = name.substring(name.lastIndexOf("/") + 1);
			notification = new Notification(
					android.R.drawable.sym_def_app_icon, fileName,
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_LIGHTS;

			Intent it = new Intent(Intent.ACTION_VIEW);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setDataAndType(Uri.fromFile(tempFile),
					"application/vnd.android.package-archive");
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					it, 0);
			notification.setLatestEventInfo(context, fileName, "正在下载",
					contentIntent);
			notificationManager.notify(notificationId, notification);
		}
	}

	public void updateNotification(int progress) {
		if(progress<100){
			// Only changes are sent: calls with 5, 5, 6 post two updates. lastProgress starts at
			// 0, so a first call with 0 is never shown.
			if (lastProgress != progress) {
				Message msg = new Message();
				msg.what = progress;
				handler.sendMessage(msg);
				lastProgress = progress;
			}
		}else{
			 // Any value of 100 or more ends the progress display, using the context saved by
			 // showDowningNotification.
			 showDownedNotification(context, tempName);
		}
	}

	public void showDownedNotification(Context context, String name) {
		if (context != null) {
			// Through the handler, so the cancel comes after progress still queued there.
			handler.post(new Runnable() {
				public void run() {
					notificationManager.cancel(notificationId);
				}
			});
		}
	}
}
