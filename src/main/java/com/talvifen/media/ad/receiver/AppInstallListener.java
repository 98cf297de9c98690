/*
 * Handles a package broadcast. It strips the scheme from the intent data, asks every pending
 * InstallNotificationUtil whose download has that package to open the app, and reports an install
 * event when a stored download record exists for the package.
 */
package com.talvifen.media.ad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvifen.media.ad.bean.SoftDownInfo;
import com.talvifen.media.ad.dao.SoftDownDao;
import com.talvifen.media.ad.util.InstallNotificationUtil;
import com.talvifen.media.manager.integrate.send.BootService;
import com.talvifen.media.users.analysis.DataCollect;
import com.talvifen.media.util.Mylog;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装完成后弹出提示
 * 
 * 
 */
public class AppInstallListener extends BroadcastReceiver {

	/**
	 * Shared across all receiver instances; this class only reads it and never removes entries.
	 */
	public static List<InstallNotificationUtil> installNotification = new ArrayList<InstallNotificationUtil>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Drops the first 8 characters, the "package:" prefix, e.g. "package:com.a" becomes
		// "com.a".
		String packageName = intent.getDataString().substring(8);
		SoftDownInfo soft = SoftDownDao.getSoftByPackage(context, packageName);
		for(int i=0;i<installNotification.size();i++){
			Mylog.e("======", "packageName "+packageName+ " , info is "+soft);
			if(installNotification.get(i).getmFileDownload().getPackageName().trim().equals(packageName.trim())){
				installNotification.get(i).openSoft(BootService.ctx);
			}
		}
		if (soft != null) {
			DataCollect.submitUserBehavior(context, "op_install", "info_data_notification", soft.getAdvId());
		}

	}

}
