/*
 * Shows a list of AppInfo items, one row each with an icon, a name, a formatted size and a
 * selected flag. The list field is public and held by reference, so callers can change it and then
 * notify the adapter. getCount treats a null list as empty, but getItem and getView assume the
 * list is set and the position is inside it.
 */
package com.example.xender.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.AppInfo;

import java.util.List;

public class SoftAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context myContext;
	public List<AppInfo> manageList;

	public SoftAdapter(Activity activity, List<AppInfo> manageList) {
		// The application context is kept instead of the activity, and it serves both inflation
		// and size formatting.
		this.myContext = activity.getApplicationContext();
		this.manageList = manageList;
		this.mInflater = LayoutInflater.from(this.myContext);
	}

	@Override
	public int getCount() {
		return manageList == null ? 0 : manageList.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return manageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			// Holder setup runs only on fresh inflation; reused views take their holder back from
			// the tag.
			convertView = mInflater.inflate(MyApplication.resourceExchange.getlayout("buding_share_file_view_soft_scanning_item"), null);
			holder = new ViewHolder();

			holder.buding_sort_soft_img = (ImageView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_sort_soft_img")); // 图标
			holder.buding_sort_soft_name = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_sort_soft_name")); // 名称
			holder.buding_sort_soft_size = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_sort_soft_size")); // size
			holder.buding_sort_soft_select = (ImageView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_sort_soft_select"));// 选择状况
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is rewritten on each bind, so a recycled row never keeps the previous app's
		// icon, name, size or selection. The size in bytes is turned into a short readable form
		// such as KB or MB.
		AppInfo app = getItem(position);
		// 设置图标
		holder.buding_sort_soft_img.setImageDrawable(app.icon);
		// 设置名称
		holder.buding_sort_soft_name.setText(app.getFilename());
		// 设置size
		holder.buding_sort_soft_size.setText(Formatter.formatFileSize(myContext, app.getSize()));
		// 设置选择状态
		holder.buding_sort_soft_select.setSelected(app.isSelect);
		return convertView;
	}

	/**
	 * The holder is static, so it holds no reference to the adapter.
	 */
	static class ViewHolder {
		private ImageView buding_sort_soft_img;
		private TextView buding_sort_soft_name;
		private TextView buding_sort_soft_size;
		private ImageView buding_sort_soft_select;
	}
}
