/*
 * Shows a non-cancelable dialog, centered and sized to 90% of screen width and 70% of screen
 * height, holding a ViewPager of photos from the given paths. It opens on the page at index and
 * writes the selected page back into index as the user swipes. The back key dismisses it through
 * onKeyDown.
 */
package com.example.xender.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.adapter.LargerPicAdapter;
import com.example.xender.bean.PhotosInfo;

public class PhotoDialog extends AlertDialog{
	private Activity activity;
	private ViewPager view;
	private LargerPicAdapter adapter;
	private String[] paths;
	/**
	 * The starting page passed to the pager, then updated to the current page on each selection.
	 */
	private int index = 0;
	private PhotosInfo photosInfo;
	
	public PhotoDialog(Context context) {
		super(context);
	}

	public PhotoDialog(Activity activity, int index, String[] paths,PhotosInfo photosInfo) {
		super(activity);
		this.activity = activity;
		this.index = index;
		this.paths = paths;
		this.photosInfo = photosInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout("buding_show_larger_pic"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		// Screen size comes from the activity, so this needs the Activity constructor. On a 1080
		// by 1920 display the window becomes 972 by 1344 pixels after truncation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (dm.heightPixels * 0.7); // 高度设置为屏幕的0.7
		p.width = (int) (dm.widthPixels * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(p);
		
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		view = (ViewPager)findViewById(MyApplication.resourceExchange.getid("buding_largerpic_viewpage"));
		// The adapter receives this dialog along with the activity, paths and photo info.
		adapter = new LargerPicAdapter(this,activity, paths,photosInfo);
		view.setAdapter(adapter);
		view.setCurrentItem(index);

		view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				index = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}
	
	/**
	 * Back dismisses the dialog; the false result reports that the key was not consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PhotoDialog.this.dismiss();
		}
		return false;

	}
}
