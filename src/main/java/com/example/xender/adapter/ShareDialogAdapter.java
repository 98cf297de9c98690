/*
 * Supplies the rows of a share-target list: five entries, each pairing an icon with a label, both
 * looked up at run time by resource name through MyApplication.resourceExchange. The icon array
 * and the label list are filled in the same order, so index i of one matches index i of the other,
 * and getView reads both at the same position.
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

import java.util.ArrayList;
import java.util.List;

public class ShareDialogAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Icon ids are resolved when the adapter is created. The row count comes from this array's
	 * length, so adding an icon here needs a matching label added in the constructor, or getView
	 * fails at that position.
	 */
	private int[] shareId = new int[] { MyApplication.resourceExchange.getdrawable("buding_bluetooth_new"), MyApplication.resourceExchange.getdrawable("buding_anyshare_invite_icon_mms"),
			MyApplication.resourceExchange.getdrawable("buding_qrcode"), MyApplication.resourceExchange.getdrawable("buding_qq_logo"), MyApplication.resourceExchange.getdrawable("buding_anyshare_invite_icon_email") };
	
	
	private List<String> shareName = new ArrayList<String>();

	public ShareDialogAdapter(Context context) {
		super();
		this.context = context;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Labels are added in the same order as the icons in shareId, so the five positions line
		// up.
		shareName.add(context.getResources().getString(MyApplication.resourceExchange.getstring("buding_bluetooth_new")));
		shareName.add(context.getResources().getString(MyApplication.resourceExchange.getstring("buding_sms")));
		shareName.add(context.getResources().getString(MyApplication.resourceExchange.getstring("buding_qrcode")));
		shareName.add(context.getResources().getString(MyApplication.resourceExchange.getstring("buding_qzone")));
		shareName.add(context.getResources().getString(MyApplication.resourceExchange.getstring("buding_email_msg")));
	}

	@Override
	public int getCount() {
		return shareId.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable id as a boxed Integer, not the label text.
		return shareId[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The row is inflated with a null parent, so layout params from the list are not
			// applied to the row's root view.
			convertView = layoutInflater.inflate(MyApplication.resourceExchange.getlayout("buding_share_friends_page_item"), null);
			viewHolder.buding_share_friend_icon = (ImageView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_share_friend_icon"));
			viewHolder.buding_share_friend_name = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_share_friend_name"));
			// The holder is kept in the view's tag so recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The icon is applied as the view's background, not as its image source.
		viewHolder.buding_share_friend_icon.setBackgroundResource(shareId[position]);
		viewHolder.buding_share_friend_name.setText(shareName.get(position));
		return convertView;
	}

	class ViewHolder {
		ImageView buding_share_friend_icon;
		TextView buding_share_friend_name;
	}

}
