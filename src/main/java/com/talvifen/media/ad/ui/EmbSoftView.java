/*
 * Shows one embedded ad at a time, as an image or as text, and rotates through the list loaded
 * from EmbedSoftDao. A Timer posts to the handler every three minutes. changeSoft then plays a
 * slide-out animation, and when it ends the next entry is chosen and rendered by init. Clicks act
 * according to the current entry's download type. Detaching from the window cancels the timer.
 */
package com.talvifen.media.ad.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.media.ad.bean.AllConfiger;
import com.talvifen.media.ad.bean.EmbedSoftInfo;
import com.talvifen.media.ad.dao.EmbedSoftDao;
import com.talvifen.media.ad.net.DownloadAsyncTask;
import com.talvifen.media.ad.net.FileDownload;
import com.talvifen.media.ad.util.PushMessageUtil;
import com.talvifen.media.users.analysis.DataCollect;
import com.talvifen.media.util.Mylog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 轮播展示嵌入式广告的视图
 * 
 */
public class EmbSoftView extends RelativeLayout implements View.OnClickListener {
	private EmbedSoftInfo embSoft;

	private ImageView imageView;
	private TextView textView;
	private Animation animation;
	private int index;
	private List<EmbedSoftInfo> allEmbSoft;
	private Timer timer;
	/**
	 * Created while the view is being built, so timer ticks that arrive on the Timer thread are
	 * handed to this handler's thread before they touch views.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			changeSoft();
		};
	};

	public EmbSoftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTheView();
	}

	public void initTheView() {
		imageView = new ImageView(getContext());
		textView = new TextView(getContext());
		addView(imageView);
		addView(textView);
		showDownBtn(false);
		imageView.setOnClickListener(this);
		textView.setOnClickListener(this);
		// If nothing is stored, ads are fetched and the list is read again on the constructing
		// thread; with still no entries embSoft is null and init hides the view.
		allEmbSoft = EmbedSoftDao.getAllSortInfos(this.getContext());
		if (allEmbSoft != null && allEmbSoft.size() > 0) {
			embSoft = allEmbSoft.get(0);
		} else {
			PushMessageUtil.getADJson("http://ads.example:6969/adv_platform/servicedata.do?serviceid=advlist&address=", getContext());
			allEmbSoft = EmbedSoftDao.getAllSortInfos(this.getContext());
			embSoft = allEmbSoft.size() > 0 ? allEmbSoft.get(0) : null;
		}

		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		timer = new Timer();
		// First tick right away, then every 180000 ms, which is three minutes.
		timer.schedule(timerTask, 0, 180000l);

		// Slides the view 1000 px to the right. When it ends, the pre-incremented index wraps
		// around, e.g. with 3 entries index 2 becomes 3 % 3 = 0.
		animation = new TranslateAnimation(0, 1000, 0, 0);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				embSoft = allEmbSoft.get((++index) % allEmbSoft.size());
				init();
			}
		});
		init();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without this the timer thread would keep posting messages after the view is gone.
		timer.cancel();
	}

	/**
	 * A null entry hides the whole view; the bitmap type decodes the image file at getShowAdDraw;
	 * any other type shows the text.
	 */
	public void init() {
		if (embSoft == null) {
			setVisibility(View.GONE);
		} else if (embSoft.getShowType() == AllConfiger.SHOW_BITMAP) {
				showImage();
		} else {
			textView.setText(embSoft.getMessage());
			showText();
		}
	}

	private void showImage() {
		if (imageView != null) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(embSoft.getShowAdDraw()));
			imageView.setVisibility(View.VISIBLE);
		}
		if (textView != null) {
			textView.setVisibility(View.GONE);
		}
	}

	private void showText() {
		if (imageView != null) {
			imageView.setVisibility(View.GONE);
		}
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
		}
	}

	private void showDownBtn(boolean isShow) {
	}

	@Override
	public void onClick(View v) {
		Mylog.e("===", "点击广告条");
		if (embSoft != null ) {
			// Type 2 downloads and reports, type 3 opens the URL with a VIEW intent, type 1 opens
			// SoftWallDetailActivity with the URL passed as the ad ID; other types do nothing.
			if(embSoft.getDownType() == 2) {
				if (v == imageView) {
					downLoad();
					submit();
				} else if (v == textView) {
					downLoad();
					submit();
				}
			}else if(embSoft.getDownType() == 3){
				// 点击广告链接后的行为检测
				DataCollect.submitUserBehavior(getContext(), "op_view_url", "info_data_inner", "");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse((embSoft.getUrl()));
				intent.setData(content_url);
				getContext().startActivity(intent);
			}else if(embSoft.getDownType() == 1 ){
				Intent intent = new Intent();
				intent.setClass(getContext(), SoftWallDetailActivity.class);
				intent.putExtra("ADVERTISEMENT_ID", embSoft.getUrl());
				getContext().startActivity(intent);
				DataCollect.submitUserBehavior(getContext(), "op_view_soft", "info_data_inner", "");
			}

		}

	}

	private void submit() {
		if (embSoft != null) {
			DataCollect.submitUserBehavior(this.getContext(), "op_download", "info_data_inner", embSoft.getSoftId());
		} else {
			DataCollect.submitUserBehavior(this.getContext(), "op_download", "info_data_inner", "");
		}
	}

	private void downLoad() {
		if (embSoft != null && embSoft.getUrl() != null) {
			// The soft ID serves as both the first and the second argument; nothing is downloaded
			// when the URL is null.
			DownloadAsyncTask downloadTask = new DownloadAsyncTask(new FileDownload(embSoft.getSoftId(), embSoft.getSoftId(), embSoft.getUrl(), embSoft.getMessage(), "package"));
			downloadTask.execute("");
		}
	}

	private void doClickImageView() {
		if (embSoft != null) {
			if (embSoft.getDownType() == AllConfiger.DOWNLOAD_SHOW_BTN) {
				showDownBtn(true);
			} else if (embSoft.getDownType() == AllConfiger.DOWNLOAD_REDIRECT) {
				DownloadAsyncTask downloadTask = new DownloadAsyncTask(new FileDownload(embSoft.getSoftId(), embSoft.getSoftId(), embSoft.getUrl(), embSoft.getMessage(), "package"));
				downloadTask.execute("");
			} else if (embSoft.getDownType() == AllConfiger.DOWNLOAD_TO_DETAIL) {
				DownloadAsyncTask downloadTask = new DownloadAsyncTask(new FileDownload(embSoft.getSoftId(), embSoft.getSoftId(), embSoft.getUrl(), embSoft.getMessage(), "package"));
				downloadTask.execute("");
			}

		}
	}

	private void doClickTextView() {
		if (embSoft != null) {
			if (embSoft.getDownType() == AllConfiger.DOWNLOAD_SHOW_BTN) {
				showDownBtn(true);
			} else if (embSoft.getDownType() == AllConfiger.DOWNLOAD_REDIRECT) {
				DownloadAsyncTask downloadTask = new DownloadAsyncTask(new FileDownload(embSoft.getSoftId(), embSoft.getSoftId(), embSoft.getUrl(), embSoft.getMessage(), "package"));
				downloadTask.execute("");
			} else if (embSoft.getDownType() == AllConfiger.DOWNLOAD_TO_DETAIL) {
				DownloadAsyncTask downloadTask = new DownloadAsyncTask(new FileDownload(embSoft.getSoftId(), embSoft.getSoftId(), embSoft.getUrl(), embSoft.getMessage(), "package"));
				downloadTask.execute("");
			}

		}
	}

	/**
	 * Only starts the animation; the entry itself changes in onAnimationEnd.
	 */
	private void changeSoft() {
		if (embSoft != null) {
			if (allEmbSoft != null) {
				startAnimation(animation);
			}
		}
	}

}
