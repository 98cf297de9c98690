/*
 * Binds a list of FileInfo entries to rows of a scanning layout, looking up the layout, view ids
 * and drawables by string name through the shared resourceExchange. How a row looks depends on the
 * static SortHomeFragment.isChooes flag: in choose mode a selection marker shows, otherwise
 * directory rows show a text button instead. Tapping that button puts the screen into choose mode,
 * marks the folder, flips the selection of each entry that FileView.getFileListView returns for
 * its path, and reports each one to SortHomeFragment. It then redraws every row through
 * notifyDataSetChanged.
 */
package com.example.xender.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.FileInfo;
import com.example.xender.fragment.SortHomeFragment;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.ResourceExchange;
import com.example.xender.view.FileView;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter {

	/**
	 * Held by reference from the constructor, so getCount, getItem and getView read the caller's
	 * list directly and see its changes on the next redraw.
	 */
	private List<FileInfo> listItem;
	private LayoutInflater layoutInflater;

	/**
	 * Taken from the application-wide MyApplication instance at construction; every layout, id and
	 * drawable below is resolved by name through it.
	 */
	private ResourceExchange resourceExchange;

	
	public FileAdapter(Context mContext,List<FileInfo> listItem) {
		this.listItem = listItem;
		this.layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 resourceExchange = MyApplication.resourceExchange;
	}
	
	/**
	 * Sets only the inflater and the resource lookup; listItem is not assigned here.
	 */
	public FileAdapter(Context mContext) {
		this.layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 resourceExchange = MyApplication.resourceExchange;
	}
	
	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated once and its child views are cached in the tag; recycled rows skip
		// the findViewById calls and reuse the holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(resourceExchange.getlayout("buding_share_file_view_files_scanning_item"), null);

			viewHolder.buding_sort_files_item = (RelativeLayout) convertView
					.findViewById(resourceExchange.getid("buding_sort_files_item"));
			viewHolder.buding_sort_files_img = (ImageView) convertView
					.findViewById(resourceExchange.getid("buding_sort_files_img"));
			viewHolder.buding_sort_files_select = (ImageView) convertView
					.findViewById(resourceExchange.getid("buding_sort_files_select"));
			viewHolder.buding_sort_files_name = (TextView) convertView
					.findViewById(resourceExchange.getid("buding_sort_files_name"));
			viewHolder.buding_sort_files_time = (TextView) convertView
					.findViewById(resourceExchange.getid("buding_sort_files_time"));
			viewHolder.buding_sort_files_tv = (TextView) convertView.findViewById(resourceExchange.getid("buding_sort_files_tv"));
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final FileInfo fileMsg = listItem.get(position);
		// isChooes is static and shared with the fragment. In choose mode every row shows the
		// marker mirroring isSelect and hides the text button.
		if (SortHomeFragment.isChooes) {
			viewHolder.buding_sort_files_select.setVisibility(View.VISIBLE);
			viewHolder.buding_sort_files_select.setSelected(fileMsg.isSelect);
			viewHolder.buding_sort_files_tv.setVisibility(View.GONE);
		} else {
			viewHolder.buding_sort_files_select.setVisibility(View.GONE);
			viewHolder.buding_sort_files_tv.setVisibility(View.VISIBLE);
		}

		// Directory rows get the folder drawable, and the name carries the child count, e.g.
		// fullName "Music" with fileCount 12 shows "Music(12)".
		if (fileMsg.isDirectory) {
			viewHolder.buding_sort_files_img.setBackgroundResource(resourceExchange.getdrawable("buding_sort_floder_item"));
			viewHolder.buding_sort_files_name.setText(fileMsg.fullName + "(" + fileMsg.fileCount + ")");
			viewHolder.buding_sort_files_time.setText(fileMsg.time);
			// isShown is false whenever the text button is GONE, as in choose mode, so the marker
			// then tracks isSelect.
			if (!viewHolder.buding_sort_files_tv.isShown()) {
				viewHolder.buding_sort_files_select.setSelected(fileMsg.isSelect);
			}
		} else {
			// Plain files always show the marker and hide the button, whatever the mode, so they
			// are selected only through the marker.
			viewHolder.buding_sort_files_img.setBackgroundResource(resourceExchange.getdrawable("buding_sort_unknow"));
			viewHolder.buding_sort_files_name.setText(fileMsg.fullName);
			viewHolder.buding_sort_files_select.setVisibility(View.VISIBLE);
			viewHolder.buding_sort_files_select.setSelected(fileMsg.isSelect());
			viewHolder.buding_sort_files_tv.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind so it captures this position's fileMsg; a
		// recycled view would otherwise act on the item it showed before.
		viewHolder.buding_sort_files_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A visible button means a directory row outside choose mode. That tap enters
				// choose mode for the whole list, while any other tap only toggles this item.
				if (v.isShown()) {
					fileMsg.setSelect(true);
					SortHomeFragment.isChooes = true;
					ArrayList<FileInfo> infos = FileView.getFileListView(fileMsg.path);
					if (infos.size() != 0) {
						for (int i = 0; i < infos.size(); i++) {
							Mlog.e("fileview", "单个的路径是=" + infos.get(i));
							// Each entry's flag is flipped rather than set, so an entry that is
							// already selected becomes deselected before it is passed to
							// setAddFileSelectState.
							infos.get(i).setSelect(!infos.get(i).isSelect);
							SortHomeFragment.getInstance().setAddFileSelectState(infos.get(i));
						}
					}
				} else {
					fileMsg.setSelect(!fileMsg.isSelect());
				}
				// Redrawing all rows is what applies a changed isChooes to every other row, not
				// just the tapped one.
				refresh();
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so a recycled row can be rebound without lookups.
	 */
	class ViewHolder {
		RelativeLayout buding_sort_files_item;
		ImageView buding_sort_files_img;
		ImageView buding_sort_files_select;
		TextView buding_sort_files_name;
		TextView buding_sort_files_time;
		TextView buding_sort_files_tv;
	}

	private void refresh() {
		this.notifyDataSetChanged();
	}
}
