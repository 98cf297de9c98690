/*
 * Shows each TypeInfo as a list row with an icon, a name line, a percent text and a progress bar
 * that follow the entry's transfer state. Only the progress state reports summed progress to an
 * UpdateProgressListener. getView binds the current state and registers the row's ViewHolder with
 * the entry. When onChange is invoked, the holder posts the entry to its Handler, which reruns
 * setDataPercent on the thread that created the row. Rows have no open link and no click handling.
 */
package com.example.xender.exchange.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.exchange.bean.TypeInfo;

import java.util.ArrayList;

public class ShareOldDataTranAdapter extends BaseAdapter {
	private ArrayList<TypeInfo> infos;
	private Context context;
	private int[] strIds = {MyApplication.resourceExchange.getstring("buding_share_contact1"), MyApplication.resourceExchange.getstring("buding_share_sms1"),
			MyApplication.resourceExchange.getstring("buding_share_photo1"), MyApplication.resourceExchange.getstring("buding_share_music1"),
			MyApplication.resourceExchange.getstring("buding_share_video1"), MyApplication.resourceExchange.getstring("buding_share_app1")};
	private long totalSize = 0;
	private UpdateProgressListener listener;

	/**
	 * The listener is called in the progress state, so it must not be null once such an entry is
	 * bound.
	 */
	public ShareOldDataTranAdapter(Context context, ArrayList<TypeInfo> infos, UpdateProgressListener listener) {
		// A private list, filled only through reSetData.
		this.infos = new ArrayList<TypeInfo>();
		this.context = context;
		this.listener = listener;
		reSetData(infos);
	}

	public void reSetData(ArrayList<TypeInfo> infos) {
		// A null argument is ignored, so the rows and totalSize stay as they were; an empty list
		// clears both, leaving totalSize at 0.
		if (infos != null) {
			this.infos.clear();
			this.infos.addAll(infos);
			this.notifyDataSetChanged();
			// Recomputed after every reset because reports compare the live sum against it.
			totalSize = getTotalSize();
		}
	}

	/**
	 * Adds up every entry's size; sizes of 300 and 700 give 1000.
	 */
	public long getTotalSize() {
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
		// Rows are recycled: views are found once per inflated row and reused through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(MyApplication.resourceExchange.getlayout("buding_share_old_tran_lv_item"), null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_image_icon"));
			holder.tvName = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_tv_name"));
			holder.tvPercent = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_tv_percent"));
			holder.pbPercent = (ProgressBar) convertView.findViewById(MyApplication.resourceExchange.getid("buding_pb_percent"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TypeInfo info = getItem(position);
		holder.ivIcon.setImageResource(getImageByType(info.type));
		setDataPercent(holder.tvName, holder.tvPercent, holder.pbPercent, info);
		// Refreshed on each bind so that onChange filters by the type of the entry the recycled
		// row now shows.
		holder.type = info.type;
		info.addExchangeChangeListenner(holder);
		return convertView;
	}

	/**
	 * Types 0 to 4 have their own drawable, and any other value falls back to the last one.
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
			ids = MyApplication.resourceExchange.getdrawable("buding_share_exchange_photo_new");
			break;
		case 3:
			ids = MyApplication.resourceExchange.getdrawable("buding_share_file_view_music");
			break;
		case 4:
			ids = MyApplication.resourceExchange.getdrawable("buding_share_file_view_video");
			break;
		default:
			ids = MyApplication.resourceExchange.getdrawable("buding_share_file_view_apk");
			break;
		}
		return ids;
	}

	/**
	 * Sets the row from info.statue; an unmatched statue changes nothing. The start, progress and
	 * waiting cases index strIds, which has six entries, so info.type must be 0 to 5.
	 */
	private void setDataPercent(TextView tvName, TextView tvPercent, ProgressBar pbPercent, TypeInfo info) {
		switch (info.statue) {
		case TypeInfo.MSG_FINISH:
			pbPercent.setProgress(100);
			tvPercent.setText("100%");
			// The finished name line is a count from getAllNumble rather than sizes, and the
			// listener is not told here.
			tvName.setText(getAllNumble(info));
			break;
		case TypeInfo.MSG_START:
			tvName.setText(context.getString(strIds[info.type], Formatter.formatFileSize(context, info.currutsize), Formatter.formatFileSize(context, info.size)));
			tvPercent.setText("0%");
			pbPercent.setProgress(0);
			break;
		case TypeInfo.MSG_PROGRESS:
			// Computes the percent as a double: 750 of 1000 gives 75.0, shown as "75.00%" and as
			// bar value 75. A zero size keeps it at 0 instead of dividing.
			double pro = 0;
			if (info.size != 0) {
				pro = info.currutsize * 100.0 / info.size;
			}
			tvName.setText(context.getString(strIds[info.type], Formatter.formatFileSize(context, info.currutsize), Formatter.formatFileSize(context, info.size)));
			tvPercent.setText(String.format("%.2f", pro) + "%");
			pbPercent.setProgress((int) pro);
			// Sends the live sum of all current sizes and the totalSize fixed at the last
			// reSetData.
			listener.updateProgress(getCurrSize(), totalSize);
			break;
		case TypeInfo.MSG_WAITING:
			tvName.setText(context.getString(strIds[info.type], Formatter.formatFileSize(context, info.currutsize), Formatter.formatFileSize(context, info.size)));
			tvPercent.setText(context.getString(MyApplication.resourceExchange.getstring("buding_transmission_waiting")));
			pbPercent.setProgress(0);
			
			break;
		}

	}

	/**
	 * Walks the whole list on each call; an empty list gives 0.
	 */
	private long getCurrSize() {
		long currSize = 0;
		for (TypeInfo info : infos) {
			currSize += info.currutsize;
		}
		return currSize;
	}

	/**
	 * Appends the per-type unit string to info.num and passes the result to the per-type format
	 * string; num 5 gives "5" plus the unit text.
	 */
	private String getAllNumble(TypeInfo info) {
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
		return context.getString(id1, info.num + context.getString(id2));
	}

	/**
	 * The Handler is created in getView with the holder and uses that thread's Looper, so redraws
	 * from onChange run there.
	 */
	class ViewHolder implements TypeInfo.OnExchangeChangeListenner {
		public TextView tvName, tvPercent;
		public ProgressBar pbPercent;
		public ImageView ivIcon;
		public int type;
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				setDataPercent(tvName, tvPercent, pbPercent, ((TypeInfo) msg.obj));
			}
		};

		@Override
		public void onChange(TypeInfo info) {
			// Entries whose type differs from the row's bound type are ignored.
			if (type == info.type) {
				handler.obtainMessage(0, info).sendToTarget();
			}
		}
	}

	/**
	 * Receives overall progress as bytes done and bytes in total.
	 */
	public interface UpdateProgressListener {
		public void updateProgress(long currSize, long allSize);
	}
}
