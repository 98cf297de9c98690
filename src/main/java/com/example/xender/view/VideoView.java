/*
 * Follows the same pattern as the apps list, but for videos. The layout is inflated at once, and
 * initView fills it from PhoneData's video list, called from the constructor when the videos are
 * already loaded or later by other code. A tap toggles the video when SortHomeFragment.isChooes is
 * on. Otherwise BottonDialog offers three choices: send the video through MainHomeFragment, turn
 * on selection mode with it picked, or pass its path to VideoActivity. The selection flag sits on
 * each VideoInfo, and every change goes to SortHomeFragment.
 */
package com.example.xender.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.xender.activity.VideoActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.adapter.VideoAdapter;
import com.example.xender.bean.PhoneData;
import com.example.xender.bean.VideoInfo;
import com.example.xender.dialog.BottonDialog;
import com.example.xender.fragment.MainHomeFragment;
import com.example.xender.fragment.SortHomeFragment;

import java.util.ArrayList;

/**
 * List of local videos for the sort screen (not android.widget.VideoView). In selection mode a tap
 * toggles the video; otherwise a dialog offers sending it, starting selection, or playing it in
 * VideoActivity.
 */
public class VideoView extends LinearLayout {

	private View rootView;
	private LayoutInflater mInflater;
	private ListView videoViewList;
	private Activity activity;
	private ArrayList<VideoInfo> videoList;
	public VideoAdapter videoAdapter;
	private RelativeLayout null_video;
	private PhoneData phoneData;
	/**
	 * Replaced on each tap; the button listeners dismiss whichever instance is current when they
	 * run.
	 */
	private BottonDialog dialog;

	/**
	 * The context must be an Activity. If videos are not loaded yet, the list is built only when
	 * initView is called later.
	 */
	public VideoView(Context context) {
		super(context);
		this.activity = (Activity) context;
		init();
		// phoneData is set by init, so these two calls must stay in this order.
		if (phoneData.isVideoLoaded()) {
			initView();
		}
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		init();
		if (phoneData.isVideoLoaded()) {
			initView();
		}
	}

	private void init() {
		phoneData = MyApplication.getInstance().getPhoneData();
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = mInflater.inflate(MyApplication.resourceExchange
				.getlayout("buding_share_file_view_video"), this);
	}

	/**
	 * Must wait until PhoneData reports the videos loaded; the view ids are resolved by name
	 * through resourceExchange.
	 */
	public void initView() {
		LinearLayout scanProgress = (LinearLayout) rootView
				.findViewById(MyApplication.resourceExchange
						.getid("buding_video_sccaning_progress"));
		// The scan progress is hidden as soon as the list is filled.
		scanProgress.setVisibility(View.GONE);
		videoList = phoneData.getVideoList();
		videoViewList = (ListView) rootView.findViewById(MyApplication.resourceExchange.getid("buding_video_lvScanning"));
		videoAdapter = new VideoAdapter(activity, videoList);
		videoViewList.setAdapter(videoAdapter);
		// Looked up before setEmptyView, which shows it when the adapter is empty.
		null_video = (RelativeLayout) rootView.findViewById(MyApplication.resourceExchange
				.getid("buding_null_video"));
		setEmptyView(videoAdapter.getCount() == 0);

		videoViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Declared final so the three dialog listeners act on this video.
				final VideoInfo vi = (VideoInfo) videoAdapter.getItem(position);
				if (SortHomeFragment.isChooes) {
					vi.setSelect(!vi.isSelect);
					SortHomeFragment.getInstance().setSelectState(vi);
					videoAdapter.notifyDataSetChanged();
				} else {
					dialog = new BottonDialog(activity);
					dialog.setOneLinstener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The send happens only when a MainHomeFragment exists; the dialog
							// closes either way.
							if (MainHomeFragment.mainHomeFragment != null) {
								MainHomeFragment.mainHomeFragment.sendOneData(vi);
								MainHomeFragment.info = vi;
							}
							dialog.dismiss();
						}
					});
					dialog.setTwoLinstener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Always marks, never toggles; notifyAllAdapter then redraws every
							// list in selection mode.
							SortHomeFragment.isChooes = true;
							vi.setSelect(true);
							SortHomeFragment.getInstance().setSelectState(vi);
							SortHomeFragment.getInstance().notifyAllAdapter();
							dialog.dismiss();
						}
					});
					dialog.setThreeLinstener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(activity, VideoActivity.class);
							// VideoActivity receives the file path under the "path" extra.
							intent.putExtra("path", vi.getPath());
							activity.startActivity(intent);
						}
					});
					dialog.show();
				}
			}
		});
	}

	/**
	 * Leaves selection mode and clears every video's selection. Safe before initView.
	 */
	public void cancelAllResource() {
		SortHomeFragment.isChooes = false;
		if (videoList != null) {
			for (VideoInfo videoInfo : videoList) {
				videoInfo.setSelect(false);
			}
		}
		if (videoAdapter != null)
			videoAdapter.notifyDataSetChanged();
	}

	private void setEmptyView(boolean isNull) {
		if (isNull) {
			videoViewList.setVisibility(View.GONE);
			null_video.setVisibility(View.VISIBLE);
		} else {
			videoViewList.setVisibility(View.VISIBLE);
			null_video.setVisibility(View.GONE);
		}
	}
}
