/*
 * Shows video items, one row each with a thumbnail, a full name, a formatted size and a selection
 * mark. Rows are recycled through a ViewHolder kept in the view's tag. Whether the mark shows
 * depends on the static SortHomeFragment.isChooes, read at bind time, so changing that flag takes
 * effect only when rows are bound again, for example after notifyDataSetChanged.
 */
package com.example.xender.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.VideoInfo;
import com.example.xender.fragment.SortHomeFragment;
import com.example.xender.view.MyTextView;

import java.util.List;

public class VideoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context myContext;
	public List<VideoInfo> videoList;
	public Resources res =null;

	/**
	 * VideoAdapter 构造器
	 * 
	 * @param context
	 * @param videoList
	 * 
	 */
	public VideoAdapter(Context context, List<VideoInfo> videoList) {
		this.myContext = context;
		this.videoList = videoList;
		mInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		res = myContext.getResources();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return videoList == null ? 0 : videoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or for a position at or past the end, such as position 3 on
		// a 3-item list. getView, by contrast, indexes the list directly.
		return videoList == null || videoList.size() <= position ? null : videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The row is inflated with a null parent, so layout params from the list are not
			// applied to the row's root view.
			convertView = mInflater.inflate(MyApplication.resourceExchange.getlayout("buding_share_file_view_video_scanning_item"), null);
			viewHolder.buding_sort_video_img = (ImageView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_sort_video_img"));
			viewHolder.buding_sort_video_select = (ImageView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_sort_video_select"));
			viewHolder.buding_sort_video_name = (MyTextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_sort_video_name"));
			viewHolder.buding_sort_video_size = (MyTextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_sort_video_size"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The selection mark is visible only while SortHomeFragment.isChooes is set. Its selected
		// state is applied either way, so it is correct when the mark appears.
		// 设置图标
		viewHolder.buding_sort_video_img.setImageBitmap(videoList.get(position).thumbnailvideo);
		// 设置名称
		viewHolder.buding_sort_video_name.setText(videoList.get(position).fullName);
		// 设置大小
		viewHolder.buding_sort_video_size.setText(Formatter.formatFileSize(myContext, videoList.get(position).size));
		// 是否显示状态
		if (SortHomeFragment.isChooes) {
			viewHolder.buding_sort_video_select.setVisibility(View.VISIBLE);
		} else {
			viewHolder.buding_sort_video_select.setVisibility(View.GONE);
		}
		viewHolder.buding_sort_video_select.setSelected(videoList.get(position).isSelect);
		// 是否选择过 或者绘制选中状态的视图

		return convertView;
	}

	// 显示器
	class ViewHolder {
		/**
		 * Name and size are MyTextView rather than plain TextView, so the casts in getView depend
		 * on the layout declaring those views with that type.
		 */
		public ImageView buding_sort_video_img; // 图标
		public MyTextView buding_sort_video_name; // 文件名 -- 暂用
		public ImageView buding_sort_video_select;
		public MyTextView buding_sort_video_size; // 大小--暂用
	}
}
