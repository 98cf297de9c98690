/*
 * Creates a new ImageView for each page the pager asks for. It loads paths[position] through
 * Universal Image Loader and dismisses the dialog when the picture is tapped. destroyItem removes
 * pages the pager drops, so only the pages the pager keeps exist at one time. One set of display
 * options is built in the constructor and shared by every page.
 */
package com.example.xender.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.PhotosInfo;
import com.example.xender.dialog.PhotoDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pages of PhotoDialog: one fitted image per path of the folder. Tapping a picture closes the
 * dialog.
 */
public class LargerPicAdapter extends PagerAdapter {

	private PhotoDialog dialog;
	private Activity activity;
	private String[] paths;
	private PhotosInfo photosInfo;
	private ImageLoader loader;
	private DisplayImageOptions options;

	public LargerPicAdapter(PhotoDialog dialog, Activity activity, String[] paths, PhotosInfo photosInfo) {
		this.dialog = dialog;
		this.activity = activity;
		this.paths = paths;
		this.photosInfo = photosInfo;
		// The ImageLoader singleton must be initialised before the first page loads. In the
		// options below, RGB_565 uses 2 bytes per pixel instead of 4, and considerExifParams
		// applies the EXIF orientation.
		loader = ImageLoader.getInstance();
		// Full pictures are not kept in memory; the same failure image as the grid is shown.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(MyApplication.resourceExchange.getdrawable("buding_friends_sends_pictures_no"))
			.showImageForEmptyUri(MyApplication.resourceExchange.getdrawable("buding_image_load_failed_two"))
			.showImageOnFail(MyApplication.resourceExchange.getdrawable("buding_image_load_failed_two"))
			.cacheInMemory(false)
			.cacheOnDisc(false)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	@Override
	public int getCount() {
		// A null path array means no pages.
		return paths == null ? 0 : paths.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		loader.displayImage("file://" + paths[position], imageView, options);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// MATCH_PARENT in both directions lets FIT_CENTER scale the picture to the whole page.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
