/*
 * Supplies list rows by inflating a named layout without binding any data to them, so the given
 * list decides only the row count and the ids. With no list, three rows are reported and the ids
 * are positions.
 */
package com.example.xender.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.ActivityInfo;

import java.util.ArrayList;

/**
 * ListView的适配器
 */
public class ListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stays null when the constructor receives null, and getCount and getItemId then fall back to
	 * defaults.
	 */
	private ArrayList<ActivityInfo> list;
	private LayoutInflater inflat;

	@SuppressWarnings({ "unused", "unchecked" })
	public ListViewAdapter(Context context, ArrayList<ActivityInfo> list) {
		this.context = context;
		if (list != null) {
			this.list = list;
		} else {
			new ArrayList<ActivityInfo>();
		}
		inflat = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// 没有数据时显示3个默认项
		return list != null ? list.size() : 3;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself, not the ActivityInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return list != null ? list.get(position).getId() : position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// A fresh view is inflated on every call, and the recycled view passed in is not used.
		return inflat.inflate(MyApplication.resourceExchange.getlayout("buding_activity_item"), null);
	}

	class ViewHolder {
		ImageView iv;
		TextView title;
		TextView content;
	}
}
