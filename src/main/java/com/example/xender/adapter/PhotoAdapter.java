/*
 * Shows photos grouped by folder as expandable rows, each with the folder name, the photo count, a
 * check box and a nested grid of that folder's photos driven by its own PhotoGridAdapter. Tapping
 * a row flips the folder's opened flag and rebinds, which shows or hides the grid. Selection lives
 * in each PhotoInfo's isSelect, reached through the folder's photo map keyed by path, and changes
 * are reported to SortHomeFragment.getInstance().setSelectState. The static
 * SortHomeFragment.isChooes flag decides whether a photo tap toggles selection directly or opens a
 * dialog to send, open or start choosing.
 */
package com.example.xender.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.PhotoInfo;
import com.example.xender.bean.PhotosInfo;
import com.example.xender.dialog.BottonDialog;
import com.example.xender.dialog.PhotoDialog;
import com.example.xender.fragment.MainHomeFragment;
import com.example.xender.fragment.SortHomeFragment;
import com.example.xender.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * The empty list here is replaced by the constructor argument.
	 */
	private ArrayList<PhotosInfo> photosList = new ArrayList<PhotosInfo>();
	/**
	 * Holds only the most recent dialog; its button listeners dismiss it through this field.
	 */
	private BottonDialog dialog;
	public PhotoAdapter(Activity context, ArrayList<PhotosInfo> photoList) {
		this.context = context;
		this.photosList = photoList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// No null check, so the list given to the constructor must not be null.
		return photosList.size();
	}

	@Override
	public Object getItem(int position) {
		return photosList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(MyApplication.resourceExchange.getlayout("buding_share_file_view_photo_scanning_item"), null);

			holder.buding_photo_checkbox = (CheckBox) convertView.findViewById(MyApplication.resourceExchange.getid("buding_photo_checkbox"));
			holder.buding_photo_folder = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_photo_folder"));
			holder.buding_photo_count = (TextView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_photo_count"));
			holder.buding_photo_grid = (MyGridView) convertView.findViewById(MyApplication.resourceExchange.getid("buding_photo_grid"));
			holder.buding_photo_grid_line = convertView.findViewById(MyApplication.resourceExchange.getid("buding_photo_grid_line"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Keeps only the text after the last slash, trimmed: "/sdcard/DCIM/Camera " becomes
		// "Camera". With no slash, lastIndexOf gives -1 and the whole string is kept.
		String parentPath = photosList.get(position).getFloder();
		String floder = parentPath.substring(parentPath.lastIndexOf("/") + 1, parentPath.length()).trim();
		holder.buding_photo_folder.setText(floder);
		holder.buding_photo_count.setText("(" + photosList.get(position).getPath_list().size() + ")");

		// A new grid adapter is built on every bind, so the listeners below capture the one
		// belonging to this row.
		final PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(context, photosList.get(position).getPath_list(), photosList
				.get(position));
		holder.buding_photo_grid.setAdapter(photoGridAdapter);

		holder.buding_photo_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, final View view, final int photoPosition, long id) {
						// Folder and photo are looked up again at click time from the row position
						// and the tapped grid position.
						final PhotosInfo photosInfo = photosList.get(position);
						String path = photosInfo.getPath_list().get(photoPosition);
						final PhotoInfo photoInfo = photosInfo.getPhotoMap().get(path);
						// In choosing mode a tap flips the photo's selection, reports it, and
						// repaints only the tapped cell's marker without rebinding the grid.
						if (SortHomeFragment.isChooes) {
							if (!SortHomeFragment.isChooes) {
								PhotoAdapter.this.notifyDataSetChanged();
							}
							photoInfo.setSelect(!photoInfo.isSelect);
							SortHomeFragment.getInstance().setSelectState(photoInfo);
							photoGridAdapter.changeBackground(view, photoInfo.isSelect);
						}else{
						
							// Outside choosing mode a dialog is built from four localized strings;
							// the three listeners below handle its buttons.
							dialog = new BottonDialog(context, context.getResources().getString(MyApplication.resourceExchange.getstring("buding_send")),
									context.getResources().getString(MyApplication.resourceExchange.getstring("buding_chooes_much")), context.getResources()
											.getString(MyApplication.resourceExchange.getstring("buding_open")), context.getResources().getString(MyApplication.resourceExchange.getstring("buding_no")),
									true);
							dialog.setOneLinstener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if(null!=MainHomeFragment.mainHomeFragment){
										// Sends only the tapped photo, and only when the main home
										// fragment exists; the dialog is dismissed either way.
										MainHomeFragment.mainHomeFragment.sendOneData(photoInfo);
										MainHomeFragment.info=photoInfo;
									}
									dialog.dismiss();
								}
							});
							dialog.setThreeLinstener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									final PhotosInfo photosInfo = photosList.get(position);
									String path = photosInfo.getPath_list().get(photoPosition);
									List<String> list = photosInfo.getPath_list();
									// Copies all of the folder's paths into an array so the viewer
									// receives the whole folder and starts at the tapped index.
									String urls[] = new String[list.size()];
									for (int i = 0; i < list.size(); i++) {
										urls[i] = list.get(i);
									}

									PhotoDialog photoDialog = new PhotoDialog(context, photoPosition, urls, photosInfo);
									photoDialog.show();
									dialog.dismiss();
								}
							});
							dialog.setTwoLinstener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Switches the screen into choosing mode, then selects the
									// tapped photo the same way a tap in that mode would.
									SortHomeFragment.isChooes = true;
									final PhotosInfo photosInfo = photosList.get(position);
									String path = photosInfo.getPath_list().get(photoPosition);
									final PhotoInfo photoInfo = photosInfo.getPhotoMap().get(path);
									if (!SortHomeFragment.isChooes) {
										PhotoAdapter.this.notifyDataSetChanged();
									}
									photoInfo.setSelect(!photoInfo.isSelect);
									SortHomeFragment.getInstance().setSelectState(photoInfo);
									photoGridAdapter.changeBackground(view, photoInfo.isSelect);
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}
				});

		// The grid and its divider line are shown together, only while the folder is marked
		// opened.
		if (photosList.get(position).isFloderOpened()) {
			holder.buding_photo_grid_line.setVisibility(View.VISIBLE);
			holder.buding_photo_grid.setVisibility(View.VISIBLE);
		} else {
			holder.buding_photo_grid_line.setVisibility(View.GONE);
			holder.buding_photo_grid.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the folder's opened flag; the rebind that follows shows or hides its grid.
				photosList.get(position).setFloderOpened(!photosList.get(position).isFloderOpened);

				PhotoAdapter.this.notifyDataSetChanged();
			}
		});

		// The check box appears only in choosing mode.
		if (SortHomeFragment.isChooes) {
			holder.buding_photo_checkbox.setVisibility(View.VISIBLE);

		} else {
			holder.buding_photo_checkbox.setVisibility(View.GONE);
		}
		// The box shows whether every photo of this folder is chosen. The old listener is dropped
		// first, so setting the state changes no selection.
		holder.buding_photo_checkbox.setOnCheckedChangeListener(null);
		holder.buding_photo_checkbox.setChecked(isAllSelected(photosList.get(position)));

		holder.buding_photo_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking selects every photo in the folder and unchecking clears them all; the
				// grid is then refreshed so each cell repaints its marker.
				setAllSelected(photosList.get(position), isChecked);
				photoGridAdapter.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		public     CheckBox buding_photo_checkbox;
		public     TextView buding_photo_folder;
		public     TextView buding_photo_count;
		public     MyGridView buding_photo_grid;
		public     View buding_photo_grid_line;
	}

	/**
	 * Clears isSelect on each photo of the folder without reporting to SortHomeFragment or
	 * refreshing any view.
	 */
	public void cancelAllSelected(PhotosInfo photosInfo) {

		for (String path : photosInfo.getPath_list()) {
			PhotoInfo photoInfo = photosInfo.getPhotoMap().get(path);
			if (photoInfo.isSelect) {
				photoInfo.setSelect(false);
			}
		}
	}

	/**
	 * A folder with no paths counts as all selected, since the loop never runs. Every path must
	 * have an entry in the photo map.
	 */
	private boolean isAllSelected(PhotosInfo photosInfo) {
		for (String path : photosInfo.getPath_list()) {
			if (!photosInfo.getPhotoMap().get(path).isSelect) {
				return false;
			}
		}
		return true;
	}

	private void setAllSelected(PhotosInfo photosInfo, boolean isAllSelected) {

		for (String path : photosInfo.getPath_list()) {
			PhotoInfo photoInfo = photosInfo.getPhotoMap().get(path);
			// Only photos whose state differs from the target change, so setSelectState runs once
			// per real change; with 3 photos of which 1 is selected, checking changes and reports
			// 2.
			if ((!photoInfo.isSelect) == isAllSelected) {
				photoInfo.setSelect(isAllSelected);
				SortHomeFragment.getInstance().setSelectState(photoInfo);
			}

		}
	}

}
