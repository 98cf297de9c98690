/*
 * Shows the phone's photos from the shared PhoneData in a list, with a placeholder shown instead
 * when there are none. The layout is inflated at construction, but the list and adapter are built
 * only when PhoneData already reports photos loaded; otherwise nothing is shown until initView is
 * called. cancelAllResource leaves the app-wide selection mode and asks the adapter to clear each
 * photo's selection.
 */
package com.example.xender.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.adapter.PhotoAdapter;
import com.example.xender.bean.PhoneData;
import com.example.xender.bean.PhotosInfo;
import com.example.xender.fragment.SortHomeFragment;

import java.util.ArrayList;

public class PhotoView extends LinearLayout {

	private View rootView;
	private LayoutInflater mInflater;
	private ListView photoViewList;
	private Activity activity;
	private ArrayList<PhotosInfo> photoList;
	public PhotoAdapter photoAdapter;
	private RelativeLayout null_photo;
	private PhoneData phoneData;

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public PhotoView(Context context) {
		super(context);
		this.activity = (Activity) context;
		init();
		if (phoneData.isPhotoLoaded()) {
			initView();
		}
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		init();
		if (phoneData.isPhotoLoaded()) {
			initView();
		}
	}

	private void init() {
		phoneData = MyApplication.getInstance().getPhoneData();
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = mInflater.inflate(MyApplication.resourceExchange
				.getlayout("buding_share_file_view_photo"), this);

	}

	/**
	 * Reads the photo list PhoneData holds at call time and builds a new adapter on each call; the
	 * scan progress bar is hidden because the data is ready.
	 */
	public void initView() {

		LinearLayout scanProgress = (LinearLayout) rootView
				.findViewById(MyApplication.resourceExchange
						.getid("buding_photo_sccaning_progress"));
		scanProgress.setVisibility(View.GONE);
		photoList = phoneData.getPhotoslist();
		photoViewList = (ListView) rootView.findViewById(MyApplication.resourceExchange.getid("buding_photo_lvScanning"));
		photoAdapter = new PhotoAdapter(activity,
				photoList);
		photoViewList.setAdapter(photoAdapter);
		null_photo = (RelativeLayout) rootView.findViewById(MyApplication.resourceExchange
				.getid("buding_null_photo"));
		setEmptyView(photoAdapter.getCount() == 0);
	}
	public void cancelAllResource() {
		SortHomeFragment.isChooes = false;
		// Returns before touching photoAdapter when there are no photos, which also covers
		// initView never having run, since photoList is then null.
		if(photoList==null||photoList.size()==0)return;
		for(PhotosInfo photosInfo:photoList){
			photoAdapter.cancelAllSelected(photosInfo);
		}
		photoAdapter.notifyDataSetChanged();
	}

	private void setEmptyView(boolean isNull) {
		if (isNull) {
			photoViewList.setVisibility(View.GONE);
			null_photo.setVisibility(View.VISIBLE);
		} else {
			photoViewList.setVisibility(View.VISIBLE);
			null_photo.setVisibility(View.GONE);
		}
	}

}
