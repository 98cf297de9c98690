/*
 * Runs as an unbound Service that keeps a static reference to itself and listens for connectivity
 * changes and the ad-sync Events actions. Its public methods let other code broadcast those same
 * actions through BootService.ctx. instance() returns null until onCreate has run, so callers of
 * the sender methods depend on the service having been created. The receiver is registered in
 * onStart and unregistered in onDestroy, which ties it to the service's lifetime.
 */
package com.talvifen.media.ad.net;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.talvifen.media.manager.integrate.send.BootService;

public class ServiceCtrl extends Service {
	private final static String TAG = "ServiceCtrl";
	private static ServiceCtrl myServiceCtrl;

	public static ServiceCtrl instance() {
		return myServiceCtrl;
	}

	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can start the service but cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		myServiceCtrl = this;
		
	
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Starts from the platform connectivity action and adds eight Events actions. Only actions
		// listed here reach resDataReceiver.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);

		
		filter.addAction(Events.ACTION_RES_VERFICATION_SUCCESS);
		filter.addAction(Events.ACTION_RES_VERFICATION_FAIL);	
		filter.addAction(Events.ACTION_RES_SYNCHRONIZATION_SUCCESS);
		filter.addAction(Events.ACTION_RES_SYNCHRONIZATION_FAIL);

		filter.addAction(Events.ACTION_END_SYNCHRONIZATION);
		filter.addAction(Events.ACTION_BEGIN_SYNCHRONIZATION);
		filter.addAction(Events.ACTION_RES_ONE_FILE_DOWNLOAD_COMPLETE);
		filter.addAction(Events.ACTION_RES_CATNAME_DOWNLOAD_COMPLETE);
		registerReceiver(resDataReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onStart; without it the receiver would stay registered
		// after the service is destroyed.
		unregisterReceiver(resDataReceiver);
	}

	/**
	 * Dispatches on the intent's action with equals. The extra keys it reads (catname, filename
	 * and sucCount) are the same literals the sender methods below put in.
	 */
	private BroadcastReceiver resDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 请求mac返回结果
			if (action.equals(Events.ACTION_RES_VERFICATION_SUCCESS) ||action.equals(Events.ACTION_RES_VERFICATION_FAIL)) { 
			
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 网络状态改变广播

				boolean noConnectivity = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			} else if (action.equals(Events.ACTION_RES_SYNCHRONIZATION_SUCCESS)||action.equals(Events.ACTION_RES_SYNCHRONIZATION_FAIL)) {
			}

			else if (action.equals(Events.ACTION_END_SYNCHRONIZATION)) {
				int sucCount = intent.getIntExtra("sucCount", 0);
			}
			// 开始自动下载
			else if (action.equals(Events.ACTION_BEGIN_SYNCHRONIZATION)) {
			}

			else if (action.equals(Events.ACTION_RES_ONE_FILE_DOWNLOAD_COMPLETE)) {
			
				String catname = intent.getStringExtra("catname");
				String filename = intent.getStringExtra("filename");

			
			} else

			if (action.equals(Events.ACTION_RES_CATNAME_DOWNLOAD_COMPLETE)) {
				String catname = intent.getStringExtra("catname");
	

			}

		}
	};

	
	public void verficationsuccess()
	{
		Intent intent = new Intent(Events.ACTION_RES_VERFICATION_SUCCESS);
		BootService.ctx.sendBroadcast(intent);
	}
	
	public void verficationfail()
	{
		Intent intent = new Intent(Events.ACTION_RES_VERFICATION_FAIL);
		BootService.ctx.sendBroadcast(intent);
	}
	
	public void synchronizationsuccess()
	{
		Intent intent = new Intent(Events.ACTION_RES_SYNCHRONIZATION_SUCCESS);
		BootService.ctx.sendBroadcast(intent);
	}
	
	public void synchronizationfail()
	{
		Intent intent = new Intent(Events.ACTION_RES_SYNCHRONIZATION_FAIL);
		BootService.ctx.sendBroadcast(intent);
	}

	public void downloadCatnameComplete(String catname) {
		Intent intent = new Intent(Events.ACTION_RES_CATNAME_DOWNLOAD_COMPLETE);
		intent.putExtra("catname", catname);
		BootService.ctx.sendBroadcast(intent);
	}

	public void downloadOneFileComplete(String catname,String filename) {
		Intent intent = new Intent(Events.ACTION_RES_ONE_FILE_DOWNLOAD_COMPLETE);
		// Both extras use the keys that the receiver's one-file branch reads back.
		intent.putExtra("filename", filename);
		intent.putExtra("catname", catname);
		BootService.ctx.sendBroadcast(intent);
	}

	public void endSynchronizationDownload(int sucCount) {
		Intent intent = new Intent(Events.ACTION_END_SYNCHRONIZATION);
		// sucCount travels as an int extra; a receiver that finds it missing reads the default 0.
		intent.putExtra("sucCount", sucCount);
		BootService.ctx.sendBroadcast(intent);
	}

	public void beginSynchronizationDownload() {
		Intent intent = new Intent(Events.ACTION_BEGIN_SYNCHRONIZATION);
		BootService.ctx.sendBroadcast(intent);
	}
	
	//自动升级------------------

	public void haveupdate()
	{
		Intent intent = new Intent(Events.ACTION_CHECKUPDATE_HAVE_UPDATE);
		BootService.ctx.sendBroadcast(intent);
	}
	
	public void updatedownloadcomplete(String localpath)
	{
		Intent intent = new Intent(Events.ACTION_CHECKUPDATE_DOWNLOAD_COMPLETE);
		// The path goes under the key "localpath", the same literal as
		// PicDownloadAsyncTask.LOCALPATH.
		intent.putExtra("localpath", localpath);
		BootService.ctx.sendBroadcast(intent);
	}
	//---------------------------


}
