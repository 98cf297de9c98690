/*
 * Turns each stored app record into a list row with an icon, a name, a one-line description and a
 * free-download button. getView builds a row's views once and keeps them in a Holder set as the
 * row's tag. Every call then rebinds that holder to the record at the requested position. When
 * tapped, the download button re-reads the record by id, marks its notification entry, starts the
 * download and logs the action under the tracking id supplied by the activity.
 */
package com.talvifen.media.ad.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talvifen.media.ad.bean.AllSoftInfo;
import com.talvifen.media.ad.dao.AllSoftDao;
import com.talvifen.media.ad.dao.NotificationInfoDao;
import com.talvifen.media.ad.dao.PicDownDao;
import com.talvifen.media.ad.net.DownloadAsyncTask;
import com.talvifen.media.ad.net.FileDownload;
import com.talvifen.media.ad.util.AllUtil;
import com.talvifen.media.users.analysis.DataCollect;

import java.util.List;

public class SoftWallAdapter extends BaseAdapter {
	private List<AllSoftInfo> softs;
	private Context context;

	/**
	 * Tracking id from the activity; it may be null and is forwarded as is to downloads and
	 * analytics.
	 */
	String advId;

	public SoftWallAdapter(List<AllSoftInfo> softs, Context context, String advId) {
		this.softs = softs;
		this.context = context;
		this.advId = advId;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because row positions index straight into it; the item id is
		// simply the position.
		return softs.size();
	}

	@Override
	public Object getItem(int position) {
		return softs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows without a Holder tag are rebuilt, so only views created here are ever reused.
		if (convertView == null || convertView.getTag() == null) {

			convertView = new RelativeLayout(context);
			// The translucent stripe on even rows is applied only when a row is built and is not
			// reset when the row is reused for another position.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.argb(165, 255, 255, 255));
			}
			convertView.setMinimumHeight((int) (45 * AllUtil
					.getScreenDensity(context)));

			ImageView icon = new ImageView(context);
			TextView softName = new TextView(context);
			TextView messageView = new TextView(context);
			Button downBtn = new Button(context);
			ImageView line = new ImageView(context);
			TextView softId = new TextView(context);

			int iconWid = (int) (35 * AllUtil.getScreenDensity(context));
			LayoutParams iconParams = new LayoutParams(iconWid, iconWid);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			iconParams.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			iconParams.leftMargin = (int) (5 * AllUtil
					.getScreenDensity(context));
			icon.setImageBitmap(AllUtil.getImageFromAssetsFile(
					"advpic/common_app_icon.png", context));
			// Child ids are fixed so later rules can anchor to them: icon 999, button 1000,
			// divider 1001, name 1002. They only need to be unique within one row.
			icon.setId(999);
			((RelativeLayout) convertView).addView(icon, iconParams);

			LayoutParams btnParams = new LayoutParams(
					(int) (70 * AllUtil.getScreenDensity(context)),
					(int) (30 * AllUtil.getScreenDensity(context)));
			btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			btnParams.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			btnParams.rightMargin = (int) (5 * AllUtil
					.getScreenDensity(context));
			downBtn.setText("免费下载");
			downBtn.setPadding(
					(int) (0 * AllUtil.getScreenDensity(context)), 0, 0, 0);
			downBtn.setTextColor(Color.rgb(255, 255, 255));
			// Keeping the button unfocusable lets the ListView still receive taps on the row for
			// its item click listener.
			downBtn.setFocusable(false);
			downBtn.setTextSize(15);
			downBtn.setId(1000);
			((RelativeLayout) convertView).addView(downBtn, btnParams);

			LayoutParams lineParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					(int) (40 * AllUtil.getScreenDensity(context)));
			// The layout is anchored right to left: the divider sits left of the button, and the
			// name and description fill the space between the icon and the divider, with the
			// description below the name.
			lineParams.addRule(RelativeLayout.LEFT_OF, downBtn.getId());
			line.setImageBitmap(AllUtil.getImageFromAssetsFile(
					"advpic/soft_item_deliver_line_v_btn.png", context));
			line.setId(downBtn.getId() + 1);
			((RelativeLayout) convertView).addView(line, lineParams);

			LayoutParams softNameParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			softNameParams.addRule(RelativeLayout.LEFT_OF, line.getId());
			softNameParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
			softNameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			softNameParams.topMargin = (int) (3 * AllUtil.getScreenDensity(context));
			softNameParams.rightMargin = (int) (5 * AllUtil.getScreenDensity(context));
			softNameParams.leftMargin = (int) (5 * AllUtil.getScreenDensity(context));
			softName.setId(line.getId() + 1);
			softName.setTextSize(15);
			softName.setTextColor(Color.rgb(0, 0, 0));
			softName.setMaxLines(1);
			((RelativeLayout) convertView).addView(softName, softNameParams);

			LayoutParams softMessParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			softMessParams.addRule(RelativeLayout.LEFT_OF, line.getId());
			softMessParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
			softMessParams.addRule(RelativeLayout.BELOW, softName.getId());
			softMessParams.rightMargin = (int) (5 * AllUtil.getScreenDensity(context));
			softMessParams.leftMargin = (int) (5 * AllUtil.getScreenDensity(context));
			messageView.setTextColor(Color.rgb(102, 102, 102));
			messageView.setMaxLines(1);
			messageView.setTextSize(13);
			((RelativeLayout) convertView).addView(messageView, softMessParams);

			holder = new Holder();
			holder.icon = icon;
			holder.softName = softName;
			holder.messageView = messageView;
			holder.softId = softId;
			holder.downBtn = downBtn;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// A null path means the icon has not been downloaded yet; the holder then leaves whatever
		// bitmap the row already shows.
		String iconLocalPath = PicDownDao.getPicByUrl(context, softs.get(
				position).getIcon());
		// The description line shows the record's title.
		holder.init(softs.get(position).getSoftName(), softs.get(position)
				.getTitle(),
				String.valueOf(softs.get(position)
						.getSoftVersion()), softs.get(position)
						.getSoftId().toString(), iconLocalPath);
		return convertView;
	}

	class Holder {
		private ImageView icon;
		private TextView softName;
		private TextView messageView;
		private Button downBtn;
		private TextView softId;

		/**
		 * Called on every bind. The null checks allow for absent views, while downBtn is always
		 * set by getView.
		 */
		public void init(String name, String message, String version,
				final String id, String iconLocalPath) {
			if (icon != null && iconLocalPath != null) {
				// Decodes the full file on the calling thread at its stored size, and the
				// ImageView scales it into the 35 dp slot.
				icon.setImageBitmap(BitmapFactory.decodeFile(iconLocalPath));
			}
			if (softName != null) {
				softName.setText(name);
			}
			if (messageView != null) {
				messageView.setText(message);
			}
			if (softId != null) {
				softId.setText(id);
			}

			// The listener is replaced on every bind so it captures this row's current id rather
			// than one left over from an earlier position.
			downBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The record is re-read by id at tap time, so the URL, name and package come
					// from storage rather than from the adapter's list. If no record is found, the
					// tap does nothing.
					List<AllSoftInfo> info = AllSoftDao.getAllSortInfosBySoftId(context, id);
					if(info != null && info.size() > 0){
						// The notification entry for this id is updated before the download
						// starts.
						NotificationInfoDao.updateByAdId(context, id);
						DownloadAsyncTask task = new DownloadAsyncTask(
								new FileDownload(id, advId, info.get(0).getUrl(),
										info.get(0).getSoftName(), info.get(0)
												.getSoftPackage()));
						task.execute(new String[] { "" });
						// The tap is logged with the same operation and page keys the activity
						// uses for item taps.
						DataCollect.submitUserBehavior(context,
								"op_download",
								"info_data_softdetail", advId);
					}
				}

			});
		}
	}
}
