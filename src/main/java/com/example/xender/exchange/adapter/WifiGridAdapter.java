/*
 * A grid adapter that shows one TextView per Wi-Fi SSID string. It binds to the list given to the
 * constructor and keeps that same list. setData and clear then refill or empty it in place, so the
 * caller's list changes too.
 */
package com.example.xender.exchange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;

import java.util.List;

public class WifiGridAdapter extends BaseAdapter {
	private TextView wifiName;
	private Context myContext;
	/**
	 * This list is shared with the caller, and setData and clear change its contents directly.
	 */
	public List<String> wifiNameList;// ssid列表
	private LayoutInflater mInflater;// 布局装载器对象

	public WifiGridAdapter(Context mContext, List<String> wifiNameList) {
		this.myContext = mContext;
		this.wifiNameList = wifiNameList;
		mInflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list is cleared first, and new names are copied in only when wifiList is non-null and
	 * non-empty. Null or empty input therefore leaves the grid with no items.
	 */
	public void setData(List<String> wifiList) {
		wifiNameList.clear();
		if (wifiList != null && wifiList.size() > 0) {
			wifiNameList.addAll(wifiList);
		}
		this.notifyDataSetChanged();
	}

	public void clear() {
		if (wifiNameList != null) {
			wifiNameList.clear();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wifiNameList == null ? 0 : wifiNameList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		return wifiNameList != null && wifiNameList.size() > position ? wifiNameList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(MyApplication.resourceExchange.getlayout("buding_wifi_grid_item"), null);
		}
		// There is no holder, so the text view is looked up on every bind. This field only ever
		// refers to the row bound most recently.
		wifiName = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_share_send_tv_user_ssid"));
		wifiName.setText(wifiNameList.get(position));
		return convertView;
	}

}
