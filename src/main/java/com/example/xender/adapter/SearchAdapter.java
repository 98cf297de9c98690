/*
 * Lists search results, one BaseInfo per row, with the file name, a type icon and a select marker.
 * The type comes from ExShareFileUtil.getFileTypePath on the entry's path and is matched against
 * the utility's app, music, video and picture constants.
 */
package com.example.xender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.BaseInfo;
import com.example.xender.exchange.utils.ExShareFileUtil;
import com.example.xender.utils.Mlog;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

	private ArrayList<BaseInfo> allPath;
	private Context context;
	
	private LayoutInflater inflater;
	
	public SearchAdapter(Context context,ArrayList<BaseInfo> filepath){
		this.context = context;
		// A null argument becomes an empty list, so getCount returns 0 instead of throwing.
		if(filepath==null){
			allPath = new ArrayList<BaseInfo>();
		}else{
			allPath = filepath;
		}
		inflater = LayoutInflater.from(context);
	}
	

	@Override
	public int getCount() {
		return allPath.size();
	}

	@Override
	public BaseInfo getItem(int index) {
		return allPath.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row and caches its three child views in the tag only when there is no view to
		// reuse.
		ViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(MyApplication.resourceExchange.getlayout("buding_search_all_item"), null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_search_all_item_tv"));
			holder.type = (ImageView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_search_all_item_iv"));
			holder.select = (ImageView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_search_all_item_select"));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		BaseInfo  base = allPath.get(position);
		// The marker mirrors the entry's selection on every bind, so recycled rows show the
		// current state.
		holder.select.setSelected(base.isSelect());
		String type = ExShareFileUtil.getFileTypePath(base.path);
		Mlog.e("searchadapter", "type="+type);
		// equals is called on the constant, so a null type falls through to the last branch; apps
		// and unrecognized types share the same unknown icon.
		if(ExShareFileUtil.app.equals(type)){
			holder.type.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_unknow"));
		}else if(ExShareFileUtil.music.equals(type)){
			holder.type.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_music_item"));
		}else if(ExShareFileUtil.video.equals(type)){
			holder.type.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_video_item"));
		}else if(ExShareFileUtil.pic.equals(type)){
			holder.type.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_photo_item"));
		}else {
			holder.type.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_unknow"));
		}
		
		holder.name.setText(base.getFullName());
		return convertView;
	}
	
	class ViewHolder{
		private TextView name;
		private ImageView type;
		private ImageView select;
	}

}
