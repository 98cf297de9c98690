/*
 * Shows transfer history grouped by timestamp. msgs maps a time in milliseconds to the messages of
 * that group, and init orders the keys newest first into sortKeys, which maps row positions to
 * keys. Each row shows the formatted time and the first message's user name. It also holds a
 * nested ListView whose HistoryListAdapter is built anew on every bind and whose height is set
 * from the measured height of its rows. The inner adapter removes emptied groups from both the map
 * and sortKeys and then calls notifyDataSetChanged here.
 */
package com.example.xender.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.Messages;
import com.example.xender.utils.Mlog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 历史记录主界面ListView的适配器
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class HistoryMainAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private MainActivity activity;
	private HashMap<Long, ArrayList<Messages>> msgs;
	// An ascending scratch list filled once by init; sortKeys holds the same keys in reverse
	// order.
	ArrayList<Long> keys = new ArrayList<Long>();
	ArrayList<Long> sortKeys = new ArrayList<Long>();
	private Iterator iter;
	private Handler handler;
	HistoryListAdapter adapter;
	SimpleDateFormat format;

	public HistoryMainAdapter(MainActivity activity, HashMap<Long, ArrayList<Messages>> msgs,Handler handler) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		if (msgs != null) {
			setMsgs(msgs);
		} else {
			this.msgs = new HashMap<Long, ArrayList<Messages>>();
		}
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		init();
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// The count comes from the map while positions index sortKeys, so the two must hold the
		// same keys; the inner adapter removes from both together.
		return getMsgs().size();
	}

	@Override
	public Object getItem(int position) {
		return getMsgs().get(sortKeys.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Example: keys 300, 100, 200 sort to [100, 200, 300], and sortKeys becomes [300, 200, 100],
	// so row 0 is the newest group. An empty map leaves sortKeys empty.
	private void init() {
		iter = msgs.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			keys.add((Long) entry.getKey());
		}
		Mlog.e("history", "时间的个数="+keys.size());
		Collections.sort(keys);

		if (keys.size() == 0)
			return;
		for (int i = keys.size() - 1; i >= 0; i--) {
			sortKeys.add(keys.get(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(MyApplication.resourceExchange.getlayout("buding_history_main_listview_item"), null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_history_main_item_username"));
			holder.data = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_history_main_item_data"));
			holder.list = (ListView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_history_main_item_lv"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ArrayList<Messages> msg = getMsgs().get(sortKeys.get(position));
		// The key is read as epoch milliseconds and formatted as "yyyy-MM-dd HH:mm" in the default
		// locale.
		holder.data.setText(format.format(new Date(sortKeys.get(position))));
		// Reads the first message, so every group shown must hold at least one; the inner adapter
		// drops a group as soon as it is empty.
		holder.name.setText(msg.get(0).getUserName());
		// The field keeps only the inner adapter of the row bound most recently.
		adapter = new HistoryListAdapter(msg, activity, sortKeys.get(position), this,handler);
		setListViewHeight(holder.list, adapter);
		holder.list.setAdapter(adapter);
		return convertView;
	}

	/**
	 * 将ListView作为ScrollerView的子ListView时，在列表高度未定的情况下为避免只显示第一行，按给定adapter的所有子项设置ListView的高度。
	 * 
	 * @param listView
	 */
	private void setListViewHeight(ListView listView, Adapter listAdapter) {
		// Each child is measured with unspecified size, and the heights are summed with one
		// divider per row plus one. For example, 3 rows of 60 px with a 2 px divider give 180 + 8
		// = 188 px.
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() + 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
																								   // params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	class ViewHolder {
		private TextView name;
		private TextView data;
		private ListView list;
	}

	public HashMap<Long, ArrayList<Messages>> getMsgs() {
		return msgs;
	}

	// Replaces the map only; keys and sortKeys keep the order built at construction.
	public void setMsgs(HashMap<Long, ArrayList<Messages>> msgs) {
		this.msgs = msgs;
	}

}
