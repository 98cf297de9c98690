/*
 * Shows each TypeInfo as a list row whose name line, percent text and progress bar follow the
 * entry's transfer state, and reports the summed progress of all entries to an
 * UpdateProgressListener. getView binds a row and registers its ViewHolder with the entry. When
 * onChange is invoked on the holder, it posts the entry to its Handler, which reruns
 * setDataPercent on the thread that built the row. totalSize is recomputed in reSetData, and the
 * current total is summed again at each report. A tap on the open link leads to the contact
 * picker, the messaging app or ShowDataActivity, according to the type.
 */
package com.example.xender.exchange.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.format.Formatter;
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

public class ShareNewDataTranAdapter extends BaseAdapter {
	private ArrayList<TypeInfo> infos;
	private Context context;
	private int[] strIds = {MyApplication.resourceExchange.getstring("buding_share_contact1"), MyApplication.resourceExchange.getstring("buding_share_sms1"),
			MyApplication.resourceExchange.getstring("buding_share_photo1"), MyApplication.resourceExchange.getstring("buding_share_music1"),
			MyApplication.resourceExchange.getstring("buding_share_video1"), MyApplication.resourceExchange.getstring("buding_share_app1")};
	private long totalSize = 0;
	private UpdateProgressListener listener;

	/**
	 * The listener is called from setDataPercent in the finish and progress states, so it must not
	 * be null once such an entry is bound.
	 */
	public ShareNewDataTranAdapter(Context context,  ArrayList<TypeInfo> infos,UpdateProgressListener listener) {
		// The adapter keeps its own list, so later additions to or removals from the caller's list
		// are not seen until the next reSetData.
		this.infos = new ArrayList<TypeInfo>();
		this.context = context;
		this.listener= listener;
		reSetData(infos);
	}
	
	public void reSetData(ArrayList<TypeInfo> infos) {
		// A null argument is ignored and keeps both the current rows and totalSize.
		if(infos!=null ){
			this.infos.clear();
			this.infos.addAll(infos);
			this.notifyDataSetChanged();
			// totalSize is refreshed only here, so size changes made to entries later are not
			// reflected in reports until the next reSetData.
			totalSize = getTotalSize();
		}
	}
	
	/**
	 * Adds up every entry's size: entries of 2048 and 1024 give 3072, and an empty list gives 0.
	 */
	public long getTotalSize(){
		long size = 0;
		for (TypeInfo info : infos) {
			size += info.size;
		}
		return size;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: views are looked up once per inflated row and kept in the tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(MyApplication.resourceExchange.getlayout("buding_share_new_tran_lv_item"), null);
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
		// Binds the entry's current state directly; later changes reach the row only through the
		// holder registered below.
		setDataPercent(holder.tvName,holder.tvPercent,holder.pbPercent,holder.tvOpen,info);
		// Must be updated on every bind, because onChange compares against it to decide whether an
		// update belongs to the entry the row now shows.
		holder.type = info.type;
		info.addExchangeChangeListenner(holder);
		
		// The captured info decides the target. Types 0 and 1 open system apps, and types 2 to 5
		// send 2, 0, 1 and 3 to ShowDataActivity; any other type does nothing.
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
	 * Chooses the row content from info.statue, and a value matching none of the four cases leaves
	 * the row unchanged. The start, progress and waiting cases index the six-entry strIds array,
	 * so info.type must be 0 to 5 there.
	 */
	private void setDataPercent(TextView tvName,TextView tvPercent,ProgressBar pbPercent,TextView tvOpen ,TypeInfo  info) {
		switch (info.statue) {
		// When an entry finishes, its name line becomes a count from getAllNumble, the percent
		// text is hidden and the open link is shown.
		case TypeInfo.MSG_FINISH:
			pbPercent.setProgress(100);
			tvPercent.setText("100%");
			tvName.setText(getAllNumble(info));
			tvPercent.setVisibility(View.GONE);
			tvOpen.setVisibility(View.VISIBLE);
			listener.updateProgress(getCurrSize(),totalSize);
			break;
		case TypeInfo.MSG_START:
			// Fills the per-type format string with the done and total sizes, each turned by
			// Formatter.formatFileSize into readable units.
			tvName.setText(context.getString(strIds[info.type],Formatter.formatFileSize(context, info.currutsize),Formatter.formatFileSize(context, info.size)));
			tvPercent.setText("0%");
			pbPercent.setProgress(0);
			break;
		case TypeInfo.MSG_PROGRESS:
			// Computes the percent as a double: 512 of 2048 gives 25.0, shown as "25.00%" and as
			// bar value 25. The int cast truncates, so 99.99 sets the bar to 99. A size of 0
			// leaves the percent at 0. String.format uses the default locale, so the decimal
			// separator may be a comma.
			double pro = 0;
			if(info.size!=0){
				pro = info.currutsize*100.0/info.size;
			}
			tvName.setText(context.getString(strIds[info.type],Formatter.formatFileSize(context, info.currutsize),Formatter.formatFileSize(context, info.size)));
			tvPercent.setText(String.format("%.2f", pro) + "%");
			pbPercent.setProgress((int)pro);
			// Reports the sum of every entry's current size against totalSize from the last
			// reSetData.
			listener.updateProgress(getCurrSize(),totalSize);
			break;
		case TypeInfo.MSG_WAITING:
			tvName.setText(context.getString(strIds[info.type],Formatter.formatFileSize(context, info.currutsize),Formatter.formatFileSize(context, info.size)));
			tvPercent.setText(context.getString(MyApplication.resourceExchange.getstring("buding_transmission_waiting")));
			pbPercent.setProgress(0);
			break;
		}
		
	}
	
	private void skipActivity(int type){
		Intent i = new Intent(context, ShowDataActivity.class);
		i.putExtra("type", type);
		context.startActivity(i);
	}
	
	/**
	 * Builds the finished text by appending the per-type unit string to info.num and passing the
	 * result as the argument of the per-type format string; num 12 gives "12" plus the unit text.
	 * Types other than 0 to 4 use the last pair.
	 */
	private String getAllNumble(TypeInfo info){
		int id1 = 0;
		int id2 = 0;
		switch (info.type) {
		case 0:
			id1 = MyApplication.resourceExchange.getstring("buding_share_contact");
			id2 = MyApplication.resourceExchange.getstring("buding_number_someone");
			break;
		case 1:
			id1 = MyApplication.resourceExchange.getstring("buding_share_sms");
			id2 = MyApplication.resourceExchange.getstring("buding_for_one_item");
			break;
		case 2:
			id1 = MyApplication.resourceExchange.getstring("buding_share_photo");
			id2 = MyApplication.resourceExchange.getstring("buding_stretch");
			break;
		case 3:
			id1 = MyApplication.resourceExchange.getstring("buding_share_music");
			id2 = MyApplication.resourceExchange.getstring("buding_head");
			break;
		case 4:
			id1 = MyApplication.resourceExchange.getstring("buding_share_video");
			id2 = MyApplication.resourceExchange.getstring("buding_section_someone");
			break;
		default:
			id1 = MyApplication.resourceExchange.getstring("buding_share_app");
			id2 = MyApplication.resourceExchange.getstring("buding_number_someone");
			break;
		}
		return context.getString(id1, info.num+context.getString(id2));
	}
	
	/**
	 * 打开联系人或短信界面
	 * 
	 * @param type
	 */
	private void openContactOrSmsByType(String type) {
		if (type.equals(Constant.CONTACT)) {
			try {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type.equals(Constant.SMS)) {
			try {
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
	 * Sums currutsize over all entries again on each call, so each report costs one pass over the
	 * list.
	 */
	private long getCurrSize(){
		long currSize = 0;
		for (TypeInfo info : infos) {
			currSize += info.currutsize ;
		}
		return currSize;
	}
	
	/**
	 * The Handler is created with the holder inside getView and is bound to that thread's Looper.
	 * This lets redraws run on the row's thread even when onChange is called from another one.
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
				// Redraws this holder's views from the TypeInfo carried in msg.obj.
				setDataPercent(tvName,tvPercent,pbPercent,tvOpen,((TypeInfo)msg.obj));
			}
		};
		

		@Override
		public void onChange(TypeInfo info) {
			// Updates are forwarded only when the entry's type matches the type last bound to this
			// row.
			if(type == info.type){
				handler.obtainMessage(0,info).sendToTarget();
			}
		}
	}
	
	/**
	 * Receives overall progress as bytes done and bytes in total.
	 */
	public interface UpdateProgressListener{
		public void updateProgress(long currSize,long allSize);
	}
}
