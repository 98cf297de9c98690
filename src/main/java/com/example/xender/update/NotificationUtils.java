/*
 * Shows and updates status-bar notifications for the update flow, using a NotificationManager
 * fetched once in a static block. Every id shown is recorded in ids so clearNotification can
 * cancel them all. showInstallNotication clears them first, then posts one that opens the APK at a
 * given path. updateNotication posts or refreshes a notification that launches a given package, or
 * MainActivity when none is given.
 */
package com.example.xender.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.base.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class NotificationUtils {
	public static NotificationManager notifyManager = null;
	public static HashMap<Integer,Notification> map = new HashMap<Integer,Notification>();
	public static ArrayList<Integer> ids = new ArrayList<Integer>();
	
	public static final int NOTIFICATION_ID_UPDATE = 100;
	
	static{
		// Runs when the class is first used, so MyApplication.context must already be set by then.
		notifyManager = (NotificationManager) MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	/***
	 * 当前id对应的notification是否已初始化
	 * @param id
	 * @return
	 */
	private static Notification getNotification(int id,String title){
		// If map has no entry for the id, builds a new notification with the title as ticker text
		// and auto-cancel set, so a tap dismisses it.
		Notification notification = map.get(id);
		if(notification==null){
			notification = new Notification(MyApplication.resourceExchange.getdrawable("buding_xdner"), 
					title, System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		return notification;
	}
	
	public static void clearNotification(Context mContext) {
		// Cancels every recorded id but leaves them in ids; the contains checks keep a re-shown id
		// from being added twice.
		if (!ids.isEmpty()) {
			for(Integer id:ids){
				notifyManager.cancel(id);
			}
			return;
		}
	}
	
	/**
	 * 显示通知安装
	 * @param context
	 * @param id
	 */
	public static void showInstallNotication(Context context,int id,String title,String message,String path){
		clearNotification(context);
		Notification notification = new Notification(MyApplication.resourceExchange.getdrawable("buding_xdner"), 
				title, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = new Intent();
		File file = new File(path);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// The file URI together with the package-archive MIME type makes ACTION_VIEW open the
		// system installer for the downloaded APK.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		//绑定Intent到ContentIntent
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(context, title, message, pendingIntent);
		notifyManager.notify(id, notification);
		if(!ids.contains(id))
			ids.add(id);
	}

	/**
	 * 显示或者更新通知
	 * @param notification
	 * @param context
	 * @param title
	 * @param message
	 * @param id
	 * @param packageName 若packageName为空，则启动本应用
	 */
	public static void updateNotication(Notification notification,Context context,String title,String message,int id,String packageName){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = getNotification(id,title);
		Intent intent = null;
		
		// With a package name, that package's launch intent is used and tagged with
		// START_BY_NOTIFICATION. An empty or null name opens MainActivity instead.
		if(!TextUtils.isEmpty(packageName)){
			intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			intent.putExtra(START_BY_NOTIFICATION, true);//标记由通知启动
		}else{
			intent = new Intent(context,MainActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		
		//绑定Intent到ContentIntent
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(context, title, message, pendingIntent);
		mNotificationManager.notify(id, notification);
		if(!ids.contains(id))
			ids.add(id);
	}
	
	/**
	 * Intent extra key, set to true when a notification launches the given package.
	 */
	public static  final String START_BY_NOTIFICATION = "START_BY_NOTIFICATION";
}
