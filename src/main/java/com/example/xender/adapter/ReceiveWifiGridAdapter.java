/*
 * Shows a list of Wi-Fi names as text rows, one per string, and setData replaces the contents in
 * place before refreshing the view.
 */
package com.example.xender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;

import java.util.List;

public class ReceiveWifiGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context myContext;
	public List<String> wifiNameList;
	public ReceiveWifiGridAdapter(Context mContext, List<String> wifiNameList) {
		myContext = mContext;
		this.wifiNameList = wifiNameList;
		mInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(List<String> list) {
		// Clears and refills the list held since construction instead of swapping references, so
		// any other holder of that list object sees the new names; a null argument just empties
		// it.
		wifiNameList.clear();
		if (list!=null) {
			wifiNameList.addAll(list);
		}
		
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		// The list given to the constructor must not be null.
		return wifiNameList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return wifiNameList.get(position);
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
			// Row layout and view id are resolved by name at runtime; a new row is inflated only
			// when there is no view to reuse.
			convertView = mInflater.inflate(MyApplication.resourceExchange.getlayout("buding_wifi_item"), null);
			holder.buding_wifi_tv = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_wifi_tv"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.buding_wifi_tv.setText(wifiNameList.get(position));
		return convertView;
	}
	
	class ViewHolder {
		public TextView buding_wifi_tv;
	}
}
