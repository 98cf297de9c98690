/*
 * Shows a full-screen splash and reads any shared-file path from the launching intent. After three
 * seconds it loads the phone's image lists into the app-wide PhoneData and moves on. The delay
 * runs on a java.util.Timer, so WelcomeTimer does its media loading and startActivity on the
 * timer's own thread, not the main thread. SettingValue decides the next screen: the guide screen,
 * or MainActivity carrying the parsed path.
 */
package com.example.xender.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.PhoneData;
import com.example.xender.model.ShareBiz;
import com.example.xender.utils.Constant;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.SettingValue;
import com.example.xender.utils.ShareFileUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity implements
			View.OnClickListener
{

		private String intentFilePath;
		private SharedPreferences sp;
		 private final String tag = "WelcomeActivity";
		private final String SHARE_KEY = "isNeedShow";
		private CheckBox checkBox;
		boolean isFirstVisit;
		private Timer timer;

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			// The no-title feature and full-screen flags are set before super.onCreate and before
			// setContentView in enter(); the platform rejects window features requested after
			// content is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			super.onCreate(savedInstanceState);
			enter();
		}

		private void enter()
		{
			setContentView(MyApplication.resourceExchange.getlayout("buding_main"));

			ShareBiz shareBiz = new ShareBiz();

			// The parsed path is kept in intentFilePath so that WelcomeTimer can forward it later.
			intentFilePath = shareBiz.parseShareIntent(getIntent());
			Mlog.e(tag, intentFilePath);

			timer = new Timer();

				
				// This is a single-shot 3000 ms delay, and onDestroy cancels it.
				timer.schedule(new WelcomeTimer(), 3000);
			
		}

		@Override
		protected void onDestroy()
		{
			// Left (back) or made again (rotation) before the 3 s: the timer opens no screen.
			timer.cancel();
			super.onDestroy();
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{

			}
		}

		class GuideTimer extends TimerTask
		{

			@Override
			public void run()
			{

				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, GuideActivity.class);
				startActivity(intent);
				finish();
			}
		}

		class WelcomeTimer extends TimerTask
		{
			@Override
			public void run()
			{
				PhoneData phone = MyApplication.getInstance().getPhoneData();
				
				// The image list is stored first because the PHOTO entry of the type map is built
				// from it; each loaded flag is set only after its list is in place.
				phone.setImagelist(ShareFileUtil.getImageInfo(WelcomeActivity.this));
				
				phone.getTypeMap().put(Constant.PHOTO,
							ShareFileUtil.getTypeInfo(phone.getImagelist(), 2));
				phone.setImageLoaded(true);
				phone.setPhotolist(ShareFileUtil.getPhotoInfo());
				phone.setPhotoLoaded(true);
				
				Intent intent = new Intent();

				// close_share_guide is called right after the guide is chosen, and the shared-file
				// path is forwarded only on the MainActivity branch.
				if (SettingValue.isShowGuide())
				{
					intent.setClass(WelcomeActivity.this, GuideActivity.class);
					SettingValue.close_share_guide();
				} else
				{
					intent.setClass(WelcomeActivity.this, MainActivity.class);
					intent.putExtra("intentFilePath", intentFilePath);

				}

				startActivity(intent);
				// finish() removes the splash, so going back from the next screen does not return
				// here.
				finish();
			}
		}

	}
