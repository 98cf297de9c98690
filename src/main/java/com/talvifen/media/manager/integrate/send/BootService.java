package com.talvifen.media.manager.integrate.send;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.talvifen.media.ad.bean.AllConfiger;
import com.talvifen.media.ad.net.DownloadAsyncTask;
import com.talvifen.media.ad.net.FileDownload;
import com.talvifen.media.ad.receiver.AdShowRec;
import com.talvifen.media.ad.receiver.AppInstallListener;

/**
 * 广告组件的常驻服务。
 * <ul>
 * <li>ctx: the application context that the component's tasks, receivers and utilities use.</li>
 * <li>Holds one AdShowRec, run when the service starts (SEARCH_WIFI_SOFT_START), when the
 * screen goes off (SEARCH_WIFI_SCREEN_OFF) and when the network changes (SEARCH_CHANGE_NETWORK),
 * and the AppInstallListener for PACKAGE_ADDED. Both are registered here because the system no
 * longer delivers these broadcasts to manifest receivers.</li>
 * <li>A start intent with AUTO_DOWNLOAD_SOFT_STRING=true (a tapped download notification,
 * MyNotificationUtil) downloads that soft.</li>
 * </ul>
 */
public class BootService extends Service {

	public static Context ctx;

	private AdShowRec adShowRec;
	private AppInstallListener appInstallListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ctx = getApplicationContext();

		adShowRec = new AdShowRec();
		IntentFilter showFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		showFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(adShowRec, showFilter);

		appInstallListener = new AppInstallListener();
		IntentFilter installFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		installFilter.addDataScheme("package");
		registerReceiver(appInstallListener, installFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null
				&& intent.getBooleanExtra(AllConfiger.AUTO_DOWNLOAD_SOFT_STRING,
						false)) {
			FileDownload fileDownload = new FileDownload(
					intent.getStringExtra(AllConfiger.AUTO_DOWNLOAD_SOFT_SOFTID),
					intent.getStringExtra(AllConfiger.AUTO_DOWNLOAD_SOFT_ADV_ID),
					intent.getStringExtra(AllConfiger.AUTO_DOWNLOAD_SOFT_URL),
					intent.getStringExtra(AllConfiger.AUTO_DOWNLOAD_SOFT_NAME),
					intent.getStringExtra(AllConfiger.AUTO_DOWNLOAD_SOFT_PACKAGE));
			new DownloadAsyncTask(fileDownload).execute("");
		} else {
			adShowRec.onReceive(this, intent);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(adShowRec);
		unregisterReceiver(appInstallListener);
		super.onDestroy();
	}
}
