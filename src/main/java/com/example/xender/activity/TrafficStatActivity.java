/*
 * Shows storage and transfer statistics, with a bar for each category sized by its share. initView
 * shows "0M" placeholders and starts statisticThread. That thread fills the shared StatisticsInfo
 * from MessageBiz, the package manager, the media store and StatFs, then posts message 0. The
 * handler reads those figures on the main thread and turns them into layout weights and formatted
 * size texts. The thread object is a field, and a Thread can only be started once, so initView
 * must run exactly once per activity instance.
 */
package com.example.xender.activity;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.StatisticsInfo;
import com.example.xender.db.MessageBiz;
import com.example.xender.utils.Mlog;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class TrafficStatActivity extends BaseActivity implements View.OnClickListener {
	private Button back;
	/**
	 * Written only by statisticThread and read by the handler after the thread's message arrives,
	 * so the handler always sees a filled object.
	 */
	private StatisticsInfo info;
	private TextView tvReceiveSize, tvSendSize, tvApkSize, tvPhotoSize, tvMusicSize, tvVedioSize, tvOtherSize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout("buding_stas_file_view"));
		initView();
	}
	/*
	 * 初始化控件
	 */
	private void initView() {
		back = (Button) findViewById(MyApplication.resourceExchange.getid("buding_set_title_view_back"));
		TextView title = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_set_top_textView"));
		title.setText(getString(MyApplication.resourceExchange.getstring("buding_tasts_tongji")));
		back.setOnClickListener(this);
		info = new StatisticsInfo();
		tvReceiveSize = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_tv_receive_size"));
		tvSendSize = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_tv_send_size"));
		tvApkSize = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_tv_app_size"));
		tvPhotoSize = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_tv_photo_size"));
		tvMusicSize = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_tv_music_size"));
		tvVedioSize = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_tv_vedio_size"));
		tvOtherSize = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_tv_other_size"));
		// These placeholders stay on screen if used space comes out as zero, because the handler
		// rewrites the texts only inside its non-zero branch.
		tvReceiveSize.setText(getString(MyApplication.resourceExchange.getstring("buding_receive_size"), "0M"));
		tvSendSize.setText(getString(MyApplication.resourceExchange.getstring("buding_send_size"), "0M"));
		tvApkSize.setText(getString(MyApplication.resourceExchange.getstring("buding_app_size_str"), "0M"));
		tvPhotoSize.setText(getString(MyApplication.resourceExchange.getstring("buding_photo_size_str"), "0M"));
		tvMusicSize.setText(getString(MyApplication.resourceExchange.getstring("buding_music_size_str"), "0M"));
		tvVedioSize.setText(getString(MyApplication.resourceExchange.getstring("buding_vedio_size_str"), "0M"));
		tvOtherSize.setText(getString(MyApplication.resourceExchange.getstring("buding_other_size_str"), "0M"));
		// Started last, because the thread writes info and its message makes the handler use the
		// text views bound above.
		statisticThread.start();
	}
	/*
	 * 获得已经使用的空间
	 */
	private long getUsedSpace() {
		long size = 0;
		StatFs dataStat = new StatFs(Environment.getDataDirectory().getPath());
		// Casting the block count to long makes the whole product long arithmetic, so large
		// partitions do not overflow int.
		size += dataStat.getBlockSize() * ((long) dataStat.getBlockCount() - dataStat.getAvailableBlocks());
		// An emulated card lives on the data partition, whose blocks are already counted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.isExternalStorageEmulated()) {
			StatFs cardStat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			// The external card's used bytes are computed the same way and added to the data
			// partition's figure.
			size += ((long) cardStat.getBlockCount() - cardStat.getAvailableBlocks()) * cardStat.getBlockSize();
		}
		return size;
	}
	/**
	 * Runs every cursor query, package scan and filesystem stat off the UI thread. The order
	 * matters: used size must be set before the remainder on the next lines is computed from it.
	 */
	private Thread statisticThread = new Thread() {
		public void run() {
			MessageBiz biz = new MessageBiz(TrafficStatActivity.this);
			info.setReceiveSize(biz.getReceiveSize());
			info.setSendSize(biz.getSendSize());
			info.setApkSize(getAppSize());
			info.setMusicSize(getMusicSize());
			info.setPhotoSize(getImagesSize());
			info.setVedioSize(getVedioSize());
			info.setUsedSize(getUsedSpace());
			// "Other" is what remains of used space after the four categories. Nothing clamps it,
			// so it becomes negative when the categories add up to more than the measured used
			// space.
			info.setOtherSize(info.getUsedSize() - info.getApkSize() - info.getMusicSize() - info.getPhotoSize() - info.getVedioSize());
			handler.sendEmptyMessage(0);
		};
	};
	/**
	 * Ignores msg.what and redraws everything from info. For the send and receive pair, the send
	 * bar is fixed at weight 1 and the receive bar gets receive divided by send.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			float weight;
			// With nothing sent, equal totals (both zero) give equal bars. Otherwise
			// Integer.MAX_VALUE lets the receive bar take nearly all the width.
			if (info.getSendSize() == 0) {
				if (info.getReceiveSize() == info.getSendSize()) {
					weight = 1.0f;
				} else {
					weight = Integer.MAX_VALUE;
				}
			} else {
				// Example: 300 bytes received and 100 sent give weight 3.0, so the receive bar is
				// three times as wide as the send bar.
				weight = (float) info.getReceiveSize() / info.getSendSize();
			}
			LinearLayout stas_receive = (LinearLayout) findViewById(MyApplication.resourceExchange.getid("buding_stas_receive"));
			LinearLayout stas_send = (LinearLayout) findViewById(MyApplication.resourceExchange.getid("buding_stas_send"));
			setupView(stas_receive, weight);
			setupView(stas_send, 1.0f);
			// Skipping this block when used size is zero avoids dividing by zero, but it also
			// leaves every size text at its placeholder.
			if (info.getUsedSize() != 0) {
				// Each weight is that category's fraction of used space; for example, 2 GB of apps
				// out of 8 GB used gives 0.25.
				float apkWeight = (float) (1.0 * info.getApkSize() / info.getUsedSize());
				float photoWeight = (float) (1.0 * info.getPhotoSize() / info.getUsedSize());
				float musicWeight = (float) (1.0 * info.getMusicSize() / info.getUsedSize());
				float vedioWeight = (float) (1.0 * info.getVedioSize() / info.getUsedSize());
				float otherWeight = (float) (1.0 * info.getOtherSize() / info.getUsedSize());
				TextView tvApkProgress = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_stas_app"));
				TextView tvMusicProgress = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_stas_music"));
				TextView tvPhotoProgress = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_stas_pic"));
				TextView tvVedioProgress = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_stas_video"));
				TextView tvOtherProgress = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_stas_else"));
				setupView(tvApkProgress, apkWeight);
				setupView(tvMusicProgress, musicWeight);
				setupView(tvPhotoProgress, photoWeight);
				setupView(tvVedioProgress, vedioWeight);
				setupView(tvOtherProgress, otherWeight);
				tvReceiveSize.setText(getString(MyApplication.resourceExchange.getstring("buding_receive_size"), Formatter.formatFileSize(TrafficStatActivity.this, info.getReceiveSize())));
				tvSendSize.setText(getString(MyApplication.resourceExchange.getstring("buding_send_size"), Formatter.formatFileSize(TrafficStatActivity.this, info.getSendSize())));
				tvApkSize.setText(getString(MyApplication.resourceExchange.getstring("buding_app_size_str"), Formatter.formatFileSize(TrafficStatActivity.this, info.getApkSize())));
				tvPhotoSize.setText(getString(MyApplication.resourceExchange.getstring("buding_photo_size_str"), Formatter.formatFileSize(TrafficStatActivity.this, info.getPhotoSize())));
				tvMusicSize.setText(getString(MyApplication.resourceExchange.getstring("buding_music_size_str"), Formatter.formatFileSize(TrafficStatActivity.this, info.getMusicSize())));
				tvVedioSize.setText(getString(MyApplication.resourceExchange.getstring("buding_vedio_size_str"), Formatter.formatFileSize(TrafficStatActivity.this, info.getVedioSize())));
				tvOtherSize.setText(getString(MyApplication.resourceExchange.getstring("buding_other_size_str"), Formatter.formatFileSize(TrafficStatActivity.this, info.getOtherSize())));
			}
		}
	};
	@Override
	public void onClick(View v) {
		if (v.getId() == MyApplication.resourceExchange.getid("buding_set_title_view_back")) {
			finish();
		}
	}
	/*
	 * 设置view的方法
	 */
	public void setupView(View view, float weight) {
		view.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, weight));
	}
	/*
	 * 得到本机上视频的总大小
	 */
	public long getVedioSize() {
		long size = 0;
		ContentResolver cr = this.getContentResolver();
		Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.SIZE }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				size += c.getLong(0);
			}
			c.close();
			return size;
		} else {
			return size;
		}
	}
	/*
	 * 得到本机上音乐的总大小
	 */
	public long getMusicSize() {
		long size = 0;
		ContentResolver cr = this.getContentResolver();
		Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.SIZE }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				size += c.getLong(0);
			}
			c.close();
			return size;
		} else {
			return size;
		}
	}
	/*
	 * 得到本机上图片的总大小
	 */
	public long getImagesSize() {
		long size = 0;
		ContentResolver cr = this.getContentResolver();
		Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.SIZE }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				size += c.getLong(0);
			}
			c.close();
			return size;
		} else {
			return size;
		}
	}
	/**
	 * 得到本机上所有APP安装包的总大小.
	 */
	public long getAppSize() {
		long size = 0;
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> listAppcations = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);  
		Collections.sort(listAppcations, new ApplicationInfo.DisplayNameComparator(pm));  
		for(ApplicationInfo app : listAppcations){
			Mlog.i("app path", app.sourceDir);
			File file = new File(app.sourceDir);
			if (file.exists()) {
				try {
					size = size + file.length();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return size;
	}
}
