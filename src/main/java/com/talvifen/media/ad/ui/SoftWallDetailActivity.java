/*
 * Shows a detail screen for one advertised app, identified by the intent's ADVERTISEMENT_ID extra,
 * and lets the user download it together with any related apps ticked in the bottom list. Views
 * are built in code from three panels whose child widgets are cached in fields. On every resume
 * the record is read from the local database, missing images are queued for download, and a
 * background network fetch is started. A broadcast receiver then re-reads the record, or stores a
 * finished image path, and calls updateUI, which fills the widgets or falls back to bundled asset
 * images.
 */
package com.talvifen.media.ad.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.media.ad.bean.AllSoftInfo;
import com.talvifen.media.ad.dao.AllSoftDao;
import com.talvifen.media.ad.dao.NotificationInfoDao;
import com.talvifen.media.ad.dao.PicDownDao;
import com.talvifen.media.ad.net.DownloadAsyncTask;
import com.talvifen.media.ad.net.FileDownload;
import com.talvifen.media.ad.net.PicDownloadAsyncTask;
import com.talvifen.media.ad.util.AllUtil;
import com.talvifen.media.ad.util.MyNotificationUtil;
import com.talvifen.media.ad.util.PushMessageUtil;
import com.talvifen.media.users.analysis.DataCollect;
import com.talvifen.media.util.Mylog;

import java.util.List;
import java.util.Random;

/**
 * @description [软件详情]
 */
public class SoftWallDetailActivity extends Activity implements View.OnClickListener {

	private SoftDetailTop topLayout;
	private SoftDetailBottom bottomlayout;
	private SoftDetailMid midLayout;

	private TextView softName, softSize, downCount, softVersion, softTitle, softMessage;
	private ImageView icon, gallery;

	private Button download;
	private Button downloadAllButton;// 一键下载下面所有

	/**
	 * First record found for softid in the local database; stays null until that record exists,
	 * and every later read must check for null.
	 */
	private AllSoftInfo info;
	/**
	 * Key for the database lookup and the value that incoming broadcasts must match to count as
	 * this screen's data.
	 */
	private String softid;
	private RelativeLayout rootLayout;
	
	/**
	 * Tag passed to notification handling, download tasks and behaviour logging; it comes from the
	 * data_collect_id extra.
	 */
	private String advId;

	/**
	 * 广播接收者,接收数据加载完成和图片下载完成的通知,并更新界面
	 */
	private BroadcastReceiver dataFinishReceiver = new BroadcastReceiver() {

		// Handles two actions: the record has loaded, or an image has downloaded; an id that
		// differs from softid is treated as a related app's data.
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.android_comment.data_load_finish")) {
				String data_finish_id = intent.getStringExtra("data_load_finish_id");
				
				// A match means the database now has this app's record, so it is read again before
				// the redraw.
				if (data_finish_id != null && data_finish_id.equals(softid)) {
					
					info = getSoftDetail();

					updateUI();
				}
				//不是当前ID，那么只可能是APK所对应的ID
				else {
					
					Mylog.e("", "下面的关联APK加载OK");
				}

			} else if (intent.getAction().equals("com.android_comment.pic_load_finish")) {
				String pic_load_finish_id = intent.getStringExtra("pic_load_finish_id");
				if (pic_load_finish_id != null && pic_load_finish_id.equals(softid)) {

					// A missing which extra defaults to 1, the icon; any other value is taken as
					// the large picture, matching the 1 and 2 codes used in getLocalPath.
					if (intent.getIntExtra("which", 1) == 1)
						iconLocalPath = intent.getStringExtra("localpath");
					else
						picLocalPath = intent.getStringExtra("localpath");

					// Only the path is stored here; the redraw is queued as a handler message and
					// runs in updateUI.
					handler.sendEmptyMessage(0);

				}
				//不是当前ID，那么只可能是APK所对应的ID
				else {
					Mylog.e("", "下面的关联ICON加载OK");

					
					// Redrawing also calls bottomlayout.setIcon, so the related-app list gets a
					// chance to pick up the new icon.
					updateUI();

				}
			}
		}
	};

	/**
	 * 更新界面
	 */
	private synchronized void updateUI() {
		
		// With no record, both images come from bundled assets and the text fields keep what they
		// had.
		if (info != null) {
			
			softName.setText(info.getSoftName());

			softSize.setText(info.getSoftLengh() + "M");

			softMessage.setText(info.getMessage());

			softTitle.setText(info.getTitle());

			softVersion.setText(info.getSoftVersion());

			Bitmap iconMap;
			// The icon is decoded to a 50dp square; at density 2.0 that is 100 by 100 pixels. A
			// missing path or a null decode falls back to the bundled default icon.
			if (iconLocalPath != null && (iconMap = AllUtil.getImageFromLocalPath(iconLocalPath, this, (int) (50 * AllUtil.getScreenDensity(this)), (int) (50 * AllUtil.getScreenDensity(this)))) != null)
				icon.setImageBitmap(iconMap);
			else {
				iconMap = AllUtil.getImageFromAssetsFile("advpic/common_app_icon.png", this, (int) (50 * AllUtil.getScreenDensity(this)), (int) (50 * AllUtil.getScreenDensity(this)));

				icon.setImageBitmap(iconMap);
			}

			Bitmap picMap;
			// The picture is scaled to the screen width; a blank path or a failed decode uses a
			// bundled asset instead.
			if (picLocalPath == null || picLocalPath.trim().equals("") || (picMap = AllUtil.getImageFromLocalPath(picLocalPath, this, AllUtil.getScreenWid(this))) == null) {
				
				picMap = AllUtil.getImageFromAssetsFile( "advpic/test01.png", this, AllUtil.getScreenWid(this));

				
			}
			
			gallery.setImageBitmap(picMap);

		}
		//获取不到，那么使用默认的图标
		else{
			
			gallery.setImageBitmap(AllUtil.getImageFromAssetsFile( "advpic/test01.jpg", this, AllUtil.getScreenWid(this), (int)(200* AllUtil.getScreenDensity(this))));
			
			icon.setImageBitmap(AllUtil.getImageFromAssetsFile( "advpic/common_app_icon.png", this, (int)(50*AllUtil.getScreenDensity(this)), (int)(50*AllUtil.getScreenDensity(this))));
			
			
		}
		// Runs on both branches, so the bottom panel always receives the current softid.
		bottomlayout.setIcon(softid);

	}

	/**
	 * Created as a field, so it is bound to the thread that builds the activity; every message,
	 * whatever its contents, simply redraws the screen.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			updateUI();
			super.handleMessage(msg);
		};
	};

	/**
	 * Set either straight from the image cache in getLocalPath or later by a pic_load_finish
	 * broadcast.
	 */
	private String iconLocalPath;// 图标的本地路径
	private String picLocalPath;// 图片的本地路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.WHITE);
		setContentView(rootLayout);

		softid = getIntent().getStringExtra("ADVERTISEMENT_ID");
		
		advId = getIntent().getStringExtra("data_collect_id");
		
		MyNotificationUtil.showNotificationByAdvId(advId, this);
		
		// Views are created before the receiver is registered, so a broadcast can never reach
		// updateUI while its widgets are still null.
		init();

		register();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Runs on every resume, so returning to the screen re-reads the database and starts a new
		// network fetch.
		getMessage();

		sendLog();
	}

	private void getMessage() {

		info = getSoftDetail();

		// nextInt(490000) yields 0 to 489999; adding 10000 gives a shown count from 10000 to
		// 499999.
		int random = new Random().nextInt(500000 - 10000) + 10000;

		downCount.setText("下载次数：" + random);

		if (info != null)
			updateUI();

		// The fetch result is not used here; the screen changes only when a matching
		// data_load_finish broadcast arrives.
		getDataFromNetwork();
	}

	/**
	 * 初始化布局
	 *
	 */
	private void init() {

		topLayout = new SoftDetailTop(this);
		// Fixed ids let the middle panel be placed with ABOVE and BELOW rules relative to these
		// panels.
		topLayout.setId(0x00000BB7);
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				((int) (125 * AllUtil.getScreenDensity(this))));
		topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		topParams.leftMargin = (int) (0 * AllUtil.getScreenDensity(this));
		topParams.rightMargin = (int) (0 * AllUtil.getScreenDensity(this));
		rootLayout.addView(topLayout, topParams);

		softTitle = topLayout.getSoftTitle();
		softVersion = topLayout.getSoftVersion();
		download = topLayout.getDownBtn();
		download.setOnClickListener(this);
		softName = topLayout.getSoftName();
		downCount = topLayout.getDownloadCount();
		icon = topLayout.getIcon();
		softSize = topLayout.getSoftSize();

		bottomlayout = new SoftDetailBottom(this);
		bottomlayout.setId(0x00000BB8);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				((int) (125 * AllUtil.getScreenDensity(this))));
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rootLayout.addView(bottomlayout, bottomParams);
		downloadAllButton = bottomlayout.getDownBtn();
		downloadAllButton.setOnClickListener(this);

		midLayout = new SoftDetailMid(this);
		gallery = midLayout.getGallery();
		softMessage = midLayout.getSoftMessage();
		RelativeLayout.LayoutParams midParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Between the two rules, the middle panel fills exactly the space left between the top and
		// bottom panels.
		midParams.addRule(RelativeLayout.ABOVE, bottomlayout.getId());
		midParams.addRule(RelativeLayout.BELOW, topLayout.getId());
		midParams.leftMargin = (int) (0 * AllUtil.getScreenDensity(this));
		midParams.rightMargin = (int) (0 * AllUtil.getScreenDensity(this));
		midParams.bottomMargin = (int) (2 * AllUtil.getScreenDensity(this));
		rootLayout.addView(midLayout, midParams);

	}
	
	private void sendLog() {
		
		// The view is logged only when the activity was opened with jump_from_notification set to
		// true.
		if(getIntent()!=null&&getIntent().getBooleanExtra(
				"jump_from_notification", false)) {
			
			DataCollect.submitUserBehavior(this,
					"op_view_soft",
					"info_data_notification",
					advId);
		}
	}

	private void getDataFromNetwork() {

		// A null or blank id skips the fetch, since the request could not name an app.
		if (softid == null || softid.trim().equals(""))
			return;

		// The execute argument and the return value are both ignored; the task exists only to keep
		// the network call off the UI thread.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {

				PushMessageUtil
						.getSoftDetailJson(
								"http://p.example:6969/adv_platform/servicedata.do?serviceid=soft&softid=",
								softid, SoftWallDetailActivity.this);

				return null;
			}
		}.execute("");
	}

	/**
	 * 注册广播
	 *
	 */
	private void register() {

		IntentFilter localFilter = new IntentFilter();
		localFilter.addAction("com.android_comment.data_load_finish");
		localFilter.addAction("com.android_comment.pic_load_finish");
		// Registered in onCreate and undone in onDestroy, so the receiver stays active while the
		// activity is paused.
		registerReceiver(dataFinishReceiver, localFilter);

	}

	/**
	 * 获取软件详情的实例
	 */
	private AllSoftInfo getSoftDetail() {

		AllSoftInfo info = null;

		// Only the first matching record is used.
		List<AllSoftInfo> list = AllSoftDao.getAllSortInfosBySoftId( this,
				softid);

		if (list != null && list.size() > 0) {

			info = list.get(0);

			String icon_path = info.getIcon();
			// The icon lookup runs even when the path is null; the picture lookup is skipped when
			// its path is null.
			getLocalPath(icon_path, 1);

			String pic_path = info.getPicPath();

			Mylog.e("", "getPicPath is " + pic_path);
			if (pic_path != null)
				getLocalPath(pic_path, 2);
		}

		return info;
	}

	/**
	 * 获取本地路径
	 *
	 * @param url
	 */
	private void getLocalPath(String url, int which) {

		// A non-blank cached path is used at once; otherwise a download is started when the URL
		// itself is not blank.
		String localPath = PicDownDao.getPicByUrl(this, url);

		if (localPath != null && !localPath.trim().equals("")) {

			if (which == 1)
				iconLocalPath = localPath;
			else if (which == 2)
				picLocalPath = localPath;

		} else if (url != null && !url.trim().equals("")) {

			// The file name keeps the last slash: "a/b/c.png" becomes "/c.png". The task receives
			// which and softid, the same values the receiver compares.
			PicDownloadAsyncTask task = new PicDownloadAsyncTask(
					new FileDownload(
							url,
							url.substring(url.lastIndexOf("/"))),
					which, softid);
			task.execute("");
		}

	}

	@Override
	public void onClick(View v) {

		// Both buttons start the same download and are disabled first, so a repeated tap cannot
		// queue duplicate tasks.
		if (download == v || downloadAllButton == v) {

			download.setText("正在下载");
			downloadAllButton.setText("正在下载");

			download.setEnabled(false);
			download.setClickable(false);

			downloadAllButton.setEnabled(false);
			downloadAllButton.setClickable(false);

			startDownload();

		}
	}

	/**
	 * 开始下载
	 *
	 */
	private void startDownload() {

		// Each ticked related app that has a non-blank URL is downloaded, and one download
		// behaviour record is logged per app.
		if (bottomlayout.getSofts() != null && bottomlayout.getSofts().size() > 0) {

			for (int i = 0; i < bottomlayout.getSofts().size(); i++) {

				AllSoftInfo temAllSoftInfo = bottomlayout.getSofts().get(i);

				Mylog.e("", "开始下载　" + temAllSoftInfo.isChecked() + " , "
						+ temAllSoftInfo.getUrl() + " , " + temAllSoftInfo);

				if (temAllSoftInfo != null && temAllSoftInfo.isChecked()
						&& temAllSoftInfo.getUrl() != null
						&& !temAllSoftInfo.getUrl().trim().equals("")) {

					// The notification record for that app is updated before its download task
					// starts.
					NotificationInfoDao.updateByAdId( this, temAllSoftInfo.getSoftId());
					
					DownloadAsyncTask down = new DownloadAsyncTask(new FileDownload(
							temAllSoftInfo.getSoftId(), 
							advId, 
							temAllSoftInfo.getUrl(),	
							temAllSoftInfo.getSoftName(),	
							temAllSoftInfo.getSoftPackage()));
					
					down.execute("");
					
					DataCollect.submitUserBehavior(this,
						"op_download",
						"info_data_softdetail",
						advId);

				}
			}

		}

		// The main app is downloaded only when its record has a non-blank URL; its notification is
		// cancelled first.
		if (info != null && info.getUrl() != null	&& !info.getUrl().trim().equals("")) {
			
			MyNotificationUtil.cancleNotificationByAdvId(advId, this);
			
			NotificationInfoDao.updateByAdId( this, softid);
			
			DownloadAsyncTask down = new DownloadAsyncTask(	new FileDownload(softid,
					advId, info.getUrl(), info.getSoftName(), info.getSoftPackage()));
			
			down.execute("");
			
			DataCollect.submitUserBehavior(this,
					"op_download",
					"info_data_softdetail",
					advId);
		}
	}

	/**
	 * 跳转软件墙
	 *
	 */
	private void gotoSoftList() {

		// Passes advId on so the list screen carries the same tag.
		Intent intent = new Intent(this, SoftWallActivity.class);
		intent.putExtra("data_collect_id", advId);
		
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		// unregisterReceiver throws if the receiver is not registered; that exception is swallowed
		// so destruction still completes.
		try {
			unregisterReceiver(dataFinishReceiver);

		} catch (Exception e) {
		}

	}

}
