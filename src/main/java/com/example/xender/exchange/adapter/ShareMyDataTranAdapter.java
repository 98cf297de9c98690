/*
 * Shows each TypeInfo as a list row with an icon, a name and an open link, with no progress
 * display, and turns a tap on the link into an Intent for that kind of data. The adapter keeps its
 * own list, filled by reSetData, and getView binds each row from it. An entry's type number picks
 * both the icon in getImageByType and what a tap opens. Types 0 and 1 go to the system contact
 * picker or messaging app, and types 2 to 5 go to ShowDataActivity with a remapped type extra.
 */
package com.example.xender.exchange.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.exchange.activity.ShowDataActivity;
import com.example.xender.exchange.bean.TypeInfo;
import com.example.xender.utils.Constant;

import java.util.ArrayList;

public class ShareMyDataTranAdapter extends BaseAdapter {
	private ArrayList<TypeInfo> infos;
	private Context context;
	private int[] strIds = {MyApplication.resourceExchange.getstring("buding_share_contact1"), MyApplication.resourceExchange.getstring("buding_share_sms1"),
			MyApplication.resourceExchange.getstring("buding_share_photo1"), MyApplication.resourceExchange.getstring("buding_share_music1"),
			MyApplication.resourceExchange.getstring("buding_share_video1"), MyApplication.resourceExchange.getstring("buding_share_app1")};
	private long totalSize = 0;
	private UpdateProgressListener listener;

	public ShareMyDataTranAdapter(Context context,  ArrayList<TypeInfo> infos) {
		// The adapter owns a new list, so adding or removing entries in the caller's list has no
		// effect until reSetData is called again.
		this.infos = new ArrayList<>();
		this.context = context;
		this.listener= listener;
		reSetData(infos);
	}
	
	/**
	 * Replaces the whole contents and redraws. A null argument is ignored and keeps the current
	 * rows, while an empty list clears them.
	 */
	public void reSetData(ArrayList<TypeInfo> infos) {
		if(infos!=null){
			this.infos.clear();
			this.infos.addAll(infos);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public TypeInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row positions, so an id follows the position, not the entry, after
		// reSetData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a new row is inflated and its views are looked up once and stored as
		// the tag, which later binds reuse.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(MyApplication.resourceExchange.getlayout("buding_share_my_tran_lv_item"), null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_share_image_icon"));
			holder.tvName = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_share_tv_name"));
			holder.tvPercent = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_share_tv_percent"));
			holder.tvOpen = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_share_tv_open"));
			holder.pbPercent = (ProgressBar) convertView.findViewById(MyApplication.resourceExchange.getid("buding_share_pb_percent"));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final TypeInfo info = getItem(position);
		holder.ivIcon.setImageResource(getImageByType(info.type));
		holder.type = info.type;
		// Visibility is reset on every bind because a recycled row may come from any entry; in
		// this adapter the percent text and bar are always hidden and the open link shown.
		holder.tvPercent.setVisibility(View.GONE);
		holder.tvOpen.setVisibility(View.VISIBLE);
		holder.pbPercent.setVisibility(View.GONE);
		holder.tvName.setText(info.name);
		
		// The listener captures this position's info, so a recycled row's link opens the data of
		// the entry it now shows; a type outside 0 to 5 does nothing.
		holder.tvOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (info.type) {
				case 0:
					openContactOrSmsByType(Constant.CONTACT);
					break;
				case 1:
					openContactOrSmsByType(Constant.SMS);
					break;
				// ShowDataActivity gets a different number from the row type: 2 stays 2, 3 becomes
				// 0, 4 becomes 1 and 5 becomes 3.
				case 2:
					skipActivity(2);
					break;
				case 3:
					skipActivity(0);
					break;
				case 4:
					skipActivity(1);
					break;
				case 5:
					skipActivity(3);
					break;
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Types 0 to 4 each have their own drawable, and any other value, including 5, falls back to
	 * the last one.
	 */
	private int getImageByType(int type) {
		int ids = 0;
		switch (type) {
		case 0:
			ids = MyApplication.resourceExchange.getdrawable("buding_share_exchange_contact_new");
			break;
		case 1:
			ids = MyApplication.resourceExchange.getdrawable("buding_share_exchange_sms_new");
			break;
		case 2:
			ids =MyApplication.resourceExchange.getdrawable("buding_share_exchange_photo_new");
			break;
		case 3:
			ids =MyApplication.resourceExchange.getdrawable("buding_share_file_view_music");
			break;
		case 4:
			ids =MyApplication.resourceExchange.getdrawable("buding_share_file_view_video");
			break;
		default:
			ids =MyApplication.resourceExchange.getdrawable("buding_share_file_view_apk");
			break;
		}
		return ids;
	}
	
	/**
	 * Starts ShowDataActivity from the adapter's context with the mapped number as the "type"
	 * extra.
	 */
	private void skipActivity(int type){
		Intent i = new Intent(context, ShowDataActivity.class);
		i.putExtra("type", type);
		context.startActivity(i);
	}
	
	/**
	 * 打开联系人或短信界面
	 * 
	 * @param type
	 */
	private void openContactOrSmsByType(String type) {
		// Strings are compared with equals against the Constant values; a string matching neither
		// does nothing.
		if (type.equals(Constant.CONTACT)) {
			try {
				// ACTION_PICK on the contacts URI opens the contact picker. It is started without
				// asking for a result, so a pick is not returned here.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type.equals(Constant.SMS)) {
			try {
				// ACTION_MAIN with the mms-sms MIME type asks for an app registered to show
				// messages.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.setType("vnd.android-dir/mms-sms");
				context.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Holds one row's views and the type it currently shows. The Handler is created with the
	 * holder inside getView, so it is bound to that thread's Looper.
	 */
	class ViewHolder implements TypeInfo.OnExchangeChangeListenner{
		public TextView tvName, tvPercent;
		public ProgressBar pbPercent;
		public ImageView ivIcon;
		public TextView tvOpen;
		public int type;
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};
		

		@Override
		public void onChange(TypeInfo info) {
			// Notifications for entries of a different type than the row's are dropped.
			if(type == info.type){
				handler.obtainMessage(0,info).sendToTarget();
			}
		}
	}
	
	/**
	 * Receives overall progress as the current size and the total size.
	 */
	public interface UpdateProgressListener{
		public void updateProgress(long currSize,long allSize);
	}
}
