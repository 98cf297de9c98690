/*
 * A list adapter that shows ShowInfo entries as rows with a name, a size label, a path label and
 * an icon picked by the entry's type. The constructor builds one set of image-loader display
 * options per icon kind. getView reuses those options and the shared ImageLoader for each row it
 * binds. setData swaps the backing list and refreshes the view. Rows are bound from whatever list
 * was last passed in.
 */
package com.example.xender.exchange.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.exchange.bean.ShowInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShowDataAdapter extends BaseAdapter{

	private ArrayList<ShowInfo> list;
	private int typeIds[]=new int[]{MyApplication.resourceExchange.getstring("buding_share_send_top_type01_text"),MyApplication.resourceExchange.getstring("buding_share_send_top_type04_text"),MyApplication.resourceExchange.getstring("buding_share_send_top_type03_text"),MyApplication.resourceExchange.getstring("buding_share_send_top_type00_text ")};
	/**
	 * Each option set uses one drawable as the image shown while loading, for an empty URI and on
	 * failure.
	 */
	private DisplayImageOptions options_photo,options_music,options_video,options_app;
	private ImageLoader loader;
	private Context context;
	
	public ShowDataAdapter(ArrayList<ShowInfo> list,Context context) {
		super();
		setData(list);
		this.context=context;
		loader=ImageLoader.getInstance();
		options_photo = init(MyApplication.resourceExchange.getdrawable("buding_share_file_view_pohto"));
		options_music = init(MyApplication.resourceExchange.getdrawable("buding_share_file_view_music"));
		options_video = init(MyApplication.resourceExchange.getdrawable("buding_share_file_view_video"));
		options_app = init(MyApplication.resourceExchange.getdrawable("buding_share_file_view_apk"));
	}
	
	/**
	 * A null list becomes an empty one, so getCount and getItem never see null. A non-null list is
	 * kept by reference, so later changes the caller makes to it show after the next notify.
	 */
	public void setData(ArrayList<ShowInfo> list){
		if (null == list) {
			this.list = new ArrayList<ShowInfo>();
		} else {
			this.list = list;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Images are cached in memory and on disk. RGB_565 takes 2 bytes per pixel instead of 4 for
	 * ARGB_8888, at the cost of transparency.
	 */
	private DisplayImageOptions init(int id) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(id)
				.showImageForEmptyUri(id)
				.showImageOnFail(id)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShowInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list changes.
		return position;
	}

	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Holder h;
		// Child views are looked up once per inflated row and kept in the tag. A recycled row
		// reads them back instead of calling findViewById again.
		if (null == v) {
			v = LayoutInflater.from(context).inflate(MyApplication.resourceExchange.getlayout("buding_show_data_listview_item"), null);
			h = new Holder();
			h.ivIcon = (ImageView) v.findViewById(MyApplication.resourceExchange.getid("buding_imageIcon"));
			h.tvName = (TextView) v.findViewById(MyApplication.resourceExchange.getid("buding_tvAppName"));
			h.tvSize = (TextView) v.findViewById(MyApplication.resourceExchange.getid("buding_tvAppSize"));
			h.tvPath = (TextView) v.findViewById(MyApplication.resourceExchange.getid("buding_tvPath"));
			v.setTag(h);
		} else {
			h = (Holder) v.getTag();
		}
		ShowInfo info = getItem(position);
		h.tvName.setText(info.getName());
		// The text is the localized label with the byte count appended after Formatter turns it
		// into a unit such as KB or MB.
		h.tvSize.setText(new StringBuilder(context.getString(MyApplication.resourceExchange.getstring("buding_size"))).append(
				Formatter.formatFileSize(context, info.getSize())).toString());
		h.tvPath.setText(new StringBuilder(context.getString(MyApplication.resourceExchange.getstring("buding_path"))).append(info.getPath()).toString());
		// Types 0, 1 and 3 show a fixed music, video or apk drawable. Type 2 loads the photo file
		// itself from its path. Any other value leaves the icon as it is.
		switch (info.getType()) {
		case 0:
			loader.displayImage("drawable://" + MyApplication.resourceExchange.getdrawable("buding_share_file_view_music"), h.ivIcon, options_music);
			break;
		case 1:
			loader.displayImage("drawable://" + MyApplication.resourceExchange.getdrawable("buding_share_file_view_video"), h.ivIcon, options_video);
			break;
		case 2:
			loader.displayImage("file://" + info.getPath(), h.ivIcon, options_photo);
			break;
		case 3:
			loader.displayImage("drawable://" + MyApplication.resourceExchange.getdrawable("buding_share_file_view_apk"), h.ivIcon, options_app);
			break;
		default:
			break;
		}
		return v;
	}
	
	/**
	 * Being static, it holds no reference to the adapter and only caches one row's child views.
	 */
	static class Holder {
		public ImageView ivIcon;
		public TextView tvName;
		public TextView tvSize;
		public TextView tvPath;
	}
}
