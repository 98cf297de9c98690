/*
 * Supplies list rows for a list of MusicInfo entries; each row shows the track name, a label
 * string followed by the singer, and a select marker. The row layout and view ids are looked up by
 * name through the shared resourceExchange from MyApplication. The marker's visibility follows the
 * static SortHomeFragment.isChooes flag, and its selected state mirrors each entry's isSelect.
 * Callers must call notifyDataSetChanged after changing either, since rows only read them while
 * binding.
 */
package com.example.xender.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.MusicInfo;
import com.example.xender.fragment.SortHomeFragment;
import com.example.xender.utils.ResourceExchange;
import com.example.xender.utils.ShareFileUtil;
import com.example.xender.view.MyTextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MusicAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context myContext;
	public List<MusicInfo> musicList;
	public Drawable mDrawable;
	public Resources res = null;
	public ShareFileUtil shareFileUtil = new ShareFileUtil();
	int count = 0;
	private ResourceExchange resourceEx = MyApplication.resourceExchange;
	public MusicAdapter(Context mContext, List<MusicInfo> list) {
		myContext = mContext;
		musicList = list;
		mInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		res = myContext.getResources();
	}
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return musicList == null ? 0 : musicList.size();
	}
	public Object getItem(int position) {
		// Returns null both for a null list and for a position past the end, instead of throwing.
		return musicList == null ? null :(musicList.size()>position?musicList.get(position):null);
	}
	public long getItemId(int position) {
		return position;
	}
	class ViewHolder {
		public MyTextView buding_sort_mus_name;
		public ImageView buding_sort_mus_select;
		public MyTextView buding_sort_mus_peo;
	}
	/**
	 * Reuses convertView when one is given; a new row is inflated once and its child views are
	 * cached in a ViewHolder stored as the tag, so later binds skip findViewById.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the parent list applies no layout params from the
			// root here.
			convertView = mInflater.inflate(resourceEx.getlayout("buding_share_file_view_music_scanning_item"), null);
			holder.buding_sort_mus_name = (MyTextView) convertView.findViewById(resourceEx.getid("buding_sort_mus_name"));
			holder.buding_sort_mus_select = (ImageView) convertView.findViewById(resourceEx.getid("buding_sort_mus_select"));
			holder.buding_sort_mus_peo = (MyTextView) convertView.findViewById(resourceEx.getid("buding_sort_mus_peo"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		musicList.get(position).getAlburtArt();
		holder.buding_sort_mus_name.setText(musicList.get(position).fullName);
		int during = musicList.get(position).getDuring();
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
		formatter.format(during);
		// The singer text is the localized label joined directly to getMusicSinger(), with no
		// separator added here.
		holder.buding_sort_mus_peo.setText(myContext.getResources().getString(resourceEx.getstring("buding_singer"))+musicList.get(position).getMusicSinger());
		// Both branches set visibility, so a recycled row never keeps the marker state from the
		// other mode.
		if(SortHomeFragment.isChooes){
			holder.buding_sort_mus_select.setVisibility(View.VISIBLE);
		}else{
			holder.buding_sort_mus_select.setVisibility(View.GONE);
		}
		
		holder.buding_sort_mus_select.setSelected(musicList.get(position).isSelect);
		return convertView;
	}
}
