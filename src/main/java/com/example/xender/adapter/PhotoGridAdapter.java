/*
 * Feeds the grid cells for one folder of photos; each cell loads its file asynchronously through
 * Universal Image Loader and draws a selection marker from that path's PhotoInfo in the folder's
 * map. Cell height is computed from the screen width so that four cells and five gaps fit across.
 * PhotoAdapter also calls changeBackground directly on a tapped cell to repaint its marker without
 * rebinding the grid.
 */
package com.example.xender.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.AnimImage;
import com.example.xender.bean.PhotoInfo;
import com.example.xender.bean.PhotosInfo;
import com.example.xender.utils.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends ShareAnimAdapter{

	private Activity context;
	private LayoutInflater mInflater;
	private List<String> pathList;
	private PhotosInfo photosInfo;
	private DisplayImageOptions options;
	private ImageLoader loader;

	public PhotoGridAdapter(Activity context, List<String> pathList,PhotosInfo photosInfo) {
		this.context = context;
		this.pathList = pathList;
		this.photosInfo = photosInfo;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loader = ImageLoader.getInstance();
		// Images are cached in memory but not on disk, follow EXIF orientation, and decode as
		// RGB_565 at two bytes per pixel instead of four. A placeholder shows while loading, and
		// one failure image covers both empty URIs and load errors.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(MyApplication.resourceExchange.getdrawable("buding_friends_sends_pictures_no"))
			.showImageForEmptyUri(MyApplication.resourceExchange.getdrawable("buding_image_load_failed_two"))
			.showImageOnFail(MyApplication.resourceExchange.getdrawable("buding_image_load_failed_two"))
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	@Override
	public int getCount() {
		return pathList.size();
	}

	@Override
	public Object getItem(int position) {
		return pathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(MyApplication.resourceExchange.getlayout("buding_share_file_view_photo_grid_item"), null);

			holder.buding_photos_image = (ImageView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_photos_image"));
			holder.buding_photos_selecte = (ImageView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_photos_selecte"));
			holder.buding_photos_img_circle=(ImageView)convertView.findViewById(MyApplication.resourceExchange.getid("buding_photos_img_circle"));
			holder.buding_photos_rel=(RelativeLayout)convertView.findViewById(MyApplication.resourceExchange.getid("buding_photos_rel"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String path = pathList.get(position);
		// The photo map must hold an entry for every path in the list, or reading isSelect fails.
		PhotoInfo photoInfo = photosInfo.getPhotoMap().get(path);
		boolean isSelect = photoInfo.isSelect;
		// The marker is repainted on every bind, so a recycled cell does not keep the state of the
		// photo it showed before.
		changeBackground(convertView, isSelect);
		int screen_width = ScreenUtil.getWindowsW(context);
		// Splits the screen width into four after removing five 5dp gaps: 1080px wide at density 3
		// gives 15px gaps, so (1080 - 75) / 4 = 251px.
		int height = (screen_width-ScreenUtil.dip2px(context, 5)*5)/4;
		// The same params object goes to the image, the circle overlay and the container, so all
		// three share one height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
		holder.buding_photos_image.setLayoutParams(lp);
		holder.buding_photos_img_circle.setLayoutParams(lp);
		holder.buding_photos_rel.setLayoutParams(lp);
		loader.displayImage("file://"+ path, holder.buding_photos_image, options);
		return convertView;
	}

	class ViewHolder {
		public  ImageView buding_photos_image;
		public  ImageView buding_photos_selecte;
		public  ImageView buding_photos_img_circle;
		public  RelativeLayout buding_photos_rel;
	}

	@Override
	public void loadImage(ImageView iv, AnimImage ai) {
		
	}

	
	/**
	 * Finds the marker inside the given cell, so it works both while binding and on the tapped
	 * view from a click listener; unselected cells get a transparent color resource as background.
	 */
	public void changeBackground(View view, boolean isSelect) {
		ImageView img_select = (ImageView) view.findViewById(MyApplication.resourceExchange.getid("buding_photos_selecte"));
		if (isSelect) {
			img_select.setBackgroundResource(MyApplication.resourceExchange.getdrawable("buding_apps_selected"));
		} else {
			img_select.setBackgroundResource(MyApplication.resourceExchange.getcolor("buding_transparent"));
		}
	}
	
	public void setAllSelected(ArrayList<String> names, ArrayList<String> paths, boolean isAllSelected) {
		
	}
	
}
