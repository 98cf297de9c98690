/*
 * Fills the inner list of one history group, meaning the messages that share one time key in
 * HistoryMainAdapter, with rows showing a type icon, name and size. Tapping a row toggles the
 * message's click flag, which reveals a menu with share, open and delete; the outer adapter is
 * then notified so the whole history list is rebuilt. Share resends the file through
 * MainHomeFragment unless HandlerManager holds temp messages, and open hands the path to
 * FileUtil.openFile when the file exists. Delete confirms through MyDialog, then removes the file,
 * the database record and the list entry, and removes the group from the outer adapter once it is
 * empty. Screen changes are signalled to the fragment through the handler given at construction.
 */
package com.example.xender.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.BaseInfo;
import com.example.xender.bean.Messages;
import com.example.xender.db.MessageBiz;
import com.example.xender.dialog.ActivityDialog;
import com.example.xender.dialog.MyDialog;
import com.example.xender.exchange.utils.ExShareFileUtil;
import com.example.xender.fragment.MainHistoryFragment;
import com.example.xender.fragment.MainHomeFragment;
import com.example.xender.model.HandlerManager;
import com.example.xender.utils.FileUtil;
import com.example.xender.utils.Mlog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录内部ListView适配器
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class HistoryListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private MainActivity activity;
	// This is the very list stored in the outer adapter's map under time, so removing a message
	// here also shrinks that group there. A null argument becomes an empty list, giving zero rows.
	private ArrayList<Messages> msgs;
	private MessageBiz biz;
	// The key of this group in the outer map and in its sortKeys, used to drop the group once its
	// last message is deleted.
	private long time;
	private Handler handler;
	// The outer adapter. Its notifyDataSetChanged also rebuilds this adapter, because
	// HistoryMainAdapter.getView creates a new HistoryListAdapter on every bind.
	HistoryMainAdapter adapter;

	public HistoryListAdapter(ArrayList<Messages> msgs, MainActivity activity, long time, HistoryMainAdapter adapter, Handler handler) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		if (msgs != null) {
			this.msgs = msgs;
		} else {
			this.msgs = new ArrayList<Messages>();
		}
		this.adapter = adapter;
		biz = new MessageBiz(activity);
		this.time = time;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(MyApplication.resourceExchange.getlayout("buding_history_listview_item"), null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_history_list_item_icon_iv"));
			holder.name = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_history_list_item_name_tv"));
			holder.size = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_history_list_item_size_tv"));
			holder.list = (ImageView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_history_list_item_list_iv"));
			holder.menu = (LinearLayout) convertView.findViewById(MyApplication.resourceExchange.getid("buding_history_list_item_menu_ll"));
			holder.main = (LinearLayout) convertView.findViewById(MyApplication.resourceExchange.getid("buding_history_main_ll"));
			holder.share = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_history_list_item_share_tv"));
			holder.open = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_history_list_item_open_tv"));
			holder.del = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_history_list_item_del_tv"));
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Messages msg = msgs.get(position);
		String type = msg.getType();
		// The app type and any type matching none of the four constants both get the unknown icon.
		if (ExShareFileUtil.app.equals(type)) {
			holder.icon.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_unknow"));
		} else if (ExShareFileUtil.music.equals(type)) {
			holder.icon.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_music_item"));
		} else if (ExShareFileUtil.video.equals(type)) {
			holder.icon.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_video_item"));
		} else if (ExShareFileUtil.pic.equals(type)) {
			holder.icon.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_photo_item"));
		} else {
			holder.icon.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_unknow"));
		}

		// The expanded state lives on the message itself, so it survives row recycling and the
		// outer adapter's rebuilds.
		if (msg.isClick()) {
			holder.list.setSelected(true);
			holder.menu.setVisibility(View.VISIBLE);
		} else {
			holder.list.setSelected(false);
			holder.menu.setVisibility(View.GONE);
		}
		holder.name.setText(msg.getName());
		// The stored size in bytes is shown as a short, localized size string.
		holder.size.setText(Formatter.formatFileSize(activity, msg.getSize()));

		// The menu is shown or hidden at once for immediate feedback, and the outer adapter is
		// then notified to redraw all groups from the updated flag.
		holder.main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (msg.isClick()) {
					msg.setClick(false);
					holder.menu.setVisibility(View.GONE);
				} else {
					msg.setClick(true);
					holder.menu.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		});

		holder.share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Messages> list_receive = new ArrayList<Messages>();
				// A copy of the temp messages is taken. While any are present, a wait dialog is
				// shown and nothing is sent.
				list_receive.addAll(HandlerManager.getHandlerManager().getTempMsgs());
				if (list_receive.size() != 0) {
					ActivityDialog activityDialog = new ActivityDialog(activity, activity.getResources().getString(MyApplication.resourceExchange.getstring("buding_receiving_for_wait")));
					activityDialog.show();
				} else {
					BaseInfo mi = new BaseInfo();
					// 对象赋值
					mi.setFullName(msg.getFilePath().substring(msg.getFilePath().lastIndexOf("/") + 1));
					// This second call overwrites the name cut from the path, so fullName ends up
					// as the message's name.
					mi.setFullName(msg.getName());
					mi.setPath(msg.getFilePath());
					Mlog.e("historyadapter", "fullName=" + mi.getFullName() + " path=" + msg.getFilePath());
					Mlog.e("historyadapter", " name=" + msg.getName());
					Mlog.e("historyadapter", " userName=" + msg.getUserName());
					// The send goes through the static MainHomeFragment instance, which must exist
					// at this point. The same BaseInfo is also stored in MainHomeFragment.info.
					MainHomeFragment.mainHomeFragment.sendOneData(mi);
					MainHomeFragment.info = mi;
					// The handler receives MSG_THIS_FINISH after the send has started.
					handler.sendEmptyMessage(MainHistoryFragment.MSG_THIS_FINISH);

				}

			}
		});

		holder.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMyDialog(msg);
			}
		});
		holder.open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The file is opened only if it still exists at the stored path; otherwise a
				// not-found dialog is shown.
				File file = new File(msg.getFilePath());
				if (file.exists()) {
					FileUtil.openFile(activity, msg.getFilePath());
				} else {

					ActivityDialog activityDialog = new ActivityDialog(activity, activity.getResources().getString(MyApplication.resourceExchange.getstring("buding_file_not_found")));
					activityDialog.show();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView size;
		private ImageView list;
		private LinearLayout menu;
		private TextView share;
		private TextView del;
		private TextView open;
		private LinearLayout main;
	}

	// Kept across calls so that a dialog already showing is reused instead of stacking another.
	private MyDialog exitDialog;
	int i = 1;

	private void showMyDialog(final Messages msg) {
		// A new dialog is built for each delete, so it removes the entry tapped. While one is
		// showing it is kept, so repeated taps do not stack dialogs.
		if (exitDialog == null || !exitDialog.isShowing()) {
			exitDialog = new MyDialog(activity, activity.getString(MyApplication.resourceExchange.getstring("buding_history_list_del")));
			exitDialog.setYesLinstener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					File file = new File(msg.getFilePath());
					// delete returns false for a file that is already gone. Only the toast depends
					// on it, so the history record is removed either way.
					if (file.delete()) {
						Toast.makeText(activity, MyApplication.resourceExchange.getstring("buding_success_to_del"), Toast.LENGTH_LONG).show();
					}
					exitDialog.dismiss();
					// The database record goes first, then the entry in the shared list.
					biz.delete(msg);
					msgs.remove(msg);
					if (msgs.size() == 0) {
						// time is a long, so this resolves to remove(Object) on the boxed value
						// and removes the key itself, not an index. Both sortKeys and the map must
						// lose it to keep getCount and the positions of the outer adapter in step.
						adapter.sortKeys.remove(time);
						adapter.getMsgs().remove(time);
					}
					// After the last group is gone, the handler receives MSG_CHANGE_SEND_UI when the
					// message status is 1 and MSG_CHANGE_RECEIVE_UI otherwise.
					if (adapter.getMsgs().size() == 0) {
						if (msg.getStatus() == 1) {
							handler.sendEmptyMessage(MainHistoryFragment.MSG_CHANGE_SEND_UI);
						} else {
							handler.sendEmptyMessage(MainHistoryFragment.MSG_CHANGE_RECEIVE_UI);
						}
					}
					// Rebuilds every group row, and with it a new inner adapter over the shortened
					// lists.
					adapter.notifyDataSetChanged();

				}
			});

		}

		if (!exitDialog.isShowing()) {
			exitDialog.show();
		}

	}

	// Performs the same deletion steps as showMyDialog, but confirms through a plain AlertDialog
	// with OK and cancel buttons.
	private void dialog(final Messages msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(MyApplication.resourceExchange.getstring("buding_sure_to_del"));
		builder.setTitle(MyApplication.resourceExchange.getstring("buding_hint"));
		builder.setPositiveButton(MyApplication.resourceExchange.getstring("buding_activity_dialog_ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				File file = new File(msg.getFilePath());
				if (file.delete()) {
					Toast.makeText(activity, MyApplication.resourceExchange.getstring("buding_success_to_del"), Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
				biz.delete(msg);
				msgs.remove(msg);
				if (msgs.size() == 0) {
					adapter.sortKeys.remove(time);
					adapter.getMsgs().remove(time);
				}
				if (adapter.getMsgs().size() == 0) {
					if (msg.getStatus() == 1) {
						handler.sendEmptyMessage(MainHistoryFragment.MSG_CHANGE_SEND_UI);
					} else {
						handler.sendEmptyMessage(MainHistoryFragment.MSG_CHANGE_RECEIVE_UI);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(MyApplication.resourceExchange.getstring("buding_setting_options_tv_cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	// Redraws only this inner list, not the outer groups.
	private void refresh() {
		this.notifyDataSetChanged();
	}
}
