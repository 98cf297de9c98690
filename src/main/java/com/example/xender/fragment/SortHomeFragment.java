/*
 * Hosts the send screen's five category pages (photos, apps, music, video, files) plus a search
 * results page, switching between them with a row of tab buttons and a search box. Media scans and
 * file searches report back through two broadcast receivers that are registered when the view is
 * created and unregistered when it is destroyed. Items picked on any page are recorded in a shared
 * SelectDataCache; a bottom bar with a count appears while anything is picked. Pressing send hands
 * off to MainHomeFragment, unless incoming messages are pending. After that the selection is
 * cleared.
 */
package com.example.xender.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.base.BaseFragment;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.AppInfo;
import com.example.xender.bean.BaseInfo;
import com.example.xender.bean.Messages;
import com.example.xender.bean.MusicInfo;
import com.example.xender.bean.PhotosInfo;
import com.example.xender.bean.SelectDataCache;
import com.example.xender.bean.VideoInfo;
import com.example.xender.dialog.ActivityDialog;
import com.example.xender.model.HandlerManager;
import com.example.xender.service.FileSearchService;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.ResourceExchange;
import com.example.xender.view.FileView;
import com.example.xender.view.MusicView;
import com.example.xender.view.PhotoView;
import com.example.xender.view.SearchView;
import com.example.xender.view.SoftView;
import com.example.xender.view.VideoView;
import com.example.xender.zxing.CaptureActivity;
import com.gfive.xender.R;

import java.util.ArrayList;
import java.util.List;

public class SortHomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Shared instance, reassigned to the live fragment in onCreateView, so other screens reach the
	 * fragment's views and cache through it.
	 */
	public static SortHomeFragment sortHomeFragment;

	/**
	 * Read by the cancel button: the pages and the cache are reset on cancel only while this flag
	 * is true.
	 */
	public static boolean isChooes = false;

	// 分类按钮
	private Button btn_sort_app, btn_sort_music, btn_sort_video, btn_sort_photo, btn_sort_file;
	// 所有按钮
	private Button[] btn_sort = new Button[5];

	/**
	 * These indexes give positions both in btn_sort and in views, so the buttons and the pages
	 * must be added in this same order.
	 */
	public static final int INDEX_PHOTO = 0;
	public static final int INDEX_APP = 1;
	public static final int INDEX_MUSIC = 2;
	public static final int INDEX_VIDEO = 3;
	public static final int INDEX_FILE = 4;

	/**
	 * Category the search applies to; when the search box is cleared, this page is shown again.
	 */
	private int index = 0;// 当前选择的

	// 搜索按钮
	private Button title_search_btn;

	// 下面控制每个分类的view
	private SoftView softView;
	public MusicView musicView;
	public PhotoView photoView;
	private VideoView videoView;
	public FileView fileView;
	private SearchView searchView;

	private LinearLayout title_search_btn_lin;
	private Button buding_title_search_btn_back;

	// 搜索框
	private EditText title_search_et;
	// 布局
	private LinearLayout share_sort_lin;
	// 容纳每一块view的数组
	private List<View> views;
	// 搜索得到的所有的名字
	public ArrayList<String> searchFile = new ArrayList<String>();
	private ProgressDialog pd;
	public SelectDataCache cache;

	private ImageView buding_share_sort_chooes_above_iv;
	private Button buding_share_sort_chooes_cancel_btn, buding_share_sort_chooes_send_btn;
	private LinearLayout buding_share_sort_chooes_ll;

	private ScanFinishedReceiver receiver;
	FileReceiver fileReceiver;

	private Activity activity;

	private ResourceExchange resourceEx;

	/**
	 * Creates the instance lazily on first call; once a view exists this returns whichever
	 * fragment ran onCreateView last.
	 */
	public static SortHomeFragment getInstance() {
		if (sortHomeFragment == null) {
			sortHomeFragment = new SortHomeFragment();
		}
		return sortHomeFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept for registering receivers and building dialogs and pages, so everything in
		// onCreateView depends on onAttach having run first.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Must be set before init() and init(mainView), since both look up resources through it.
		resourceEx = MyApplication.resourceExchange;

		sortHomeFragment = this;
		View mainView = inflater.inflate(resourceEx.getlayout("buding_share_sort_view"), null);

		init();
		init(mainView);
		initReceiver();

		addOnclick();
		return mainView;
	}

	/**
	 * Every registration here is undone in onDestroyView, so the two methods must stay paired.
	 */
	private void initReceiver() {
		// 注册广播接收器----告知本地数据载入完成
		receiver = new ScanFinishedReceiver();
		IntentFilter filter = new IntentFilter("com_buding_action_data_loaded_finished");
		activity.registerReceiver(receiver, filter);

		fileReceiver = new FileReceiver();
		IntentFilter filter_file = new IntentFilter();
		filter_file.addAction("com_buding_action_search_file");
		activity.registerReceiver(fileReceiver, filter_file);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {

		// A fresh cache for each new view, so a view rebuild starts with nothing selected.
		setCache(new SelectDataCache());

		pd = new ProgressDialog(activity);
		pd.setMessage(getResources().getString(resourceEx.getstring("buding_is_loading")));
		pd.setCanceledOnTouchOutside(false);
	}

	/**
	 * The button order in btn_sort and the page order in views follow the INDEX constants, and
	 * photo starts selected to match index 0.
	 */
	private void init(View mainView) {
		btn_sort_photo = (Button) mainView.findViewById(resourceEx.getid("buding_btn_sort_photo"));
		btn_sort[0] = btn_sort_photo;
		btn_sort_photo.setSelected(true);
		btn_sort_app = (Button) mainView.findViewById(resourceEx.getid("buding_btn_sort_app"));
		btn_sort[1] = btn_sort_app;
		btn_sort_music = (Button) mainView.findViewById(resourceEx.getid("buding_btn_sort_music"));
		btn_sort[2] = btn_sort_music;
		btn_sort_video = (Button) mainView.findViewById(resourceEx.getid("buding_btn_sort_video"));
		btn_sort[3] = btn_sort_video;
		btn_sort_file = (Button) mainView.findViewById(resourceEx.getid("buding_btn_sort_file"));
		btn_sort[4] = btn_sort_file;

		title_search_btn_lin = (LinearLayout) mainView.findViewById(resourceEx.getid("buding_title_search_btn_lin"));
		title_search_btn_lin.setVisibility(View.VISIBLE);

		buding_title_search_btn_back = (Button) mainView.findViewById(resourceEx.getid("buding_title_search_btn_back"));
		title_search_et = (EditText) mainView.findViewById(resourceEx.getid("buding_title_search_et"));
		title_search_et.addTextChangedListener(new TextWatcher() {
			private ViewGroup.LayoutParams lp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the box leaves the search results and returns to the current category
				// page.
				if (s == null || s.length() == 0) {
					setOnClick(index);
				}
				// An empty box turns the search button into a small icon button; that button then
				// opens the scanner in onClick. Typed text turns it into a text button that runs a
				// search.
				if (s == null || s.length() == 0) {
					lp = title_search_btn.getLayoutParams();
					lp.height = getResources().getDimensionPixelSize(R.dimen.buding_margin_dip_twenty_five);
					lp.width = getResources().getDimensionPixelSize(R.dimen.buding_margin_dip_twenty_five);
					title_search_btn.setLayoutParams(lp);

					title_search_btn.setText("");
					title_search_btn.setBackgroundResource(resourceEx.getdrawable("buding_title_2decode_se"));

				} else {
					lp = title_search_btn.getLayoutParams();
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					title_search_btn.setLayoutParams(lp);

					title_search_btn.setText(getResources().getString(resourceEx.getstring("buding_text_search")));
					title_search_btn.setBackgroundResource(resourceEx.getdrawable("buding_title_btn_bg"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Mlog.e("beforeTextChanged", "s" + s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				Mlog.e("afterTextChanged", "s" + s.toString());
			}
		});

		// Assigned after the watcher is attached; the watcher reads it only once the text changes.
		title_search_btn = (Button) mainView.findViewById(resourceEx.getid("buding_title_search_btn"));
		share_sort_lin = (LinearLayout) mainView.findViewById(resourceEx.getid("buding_share_sort_lin"));

		// The pages are added in the order photo, app, music, video, file, search, so the search
		// page is last, as setSearchViewVisible expects.
		views = new ArrayList<View>();
		photoView = new PhotoView(activity);
		views.add(photoView);
		share_sort_lin.addView(photoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		softView = new SoftView(activity);
		views.add(softView);
		share_sort_lin.addView(softView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		musicView = new MusicView(activity);
		views.add(musicView);
		share_sort_lin.addView(musicView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		videoView = new VideoView(activity);
		views.add(videoView);
		share_sort_lin.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		fileView = new FileView(activity);
		views.add(fileView);
		share_sort_lin.addView(fileView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		searchView = new SearchView(activity);
		views.add(searchView);
		share_sort_lin.addView(searchView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		// Shows only the photo page at start, matching index 0 and the selected photo button.
		setVisibleView(0);
		buding_share_sort_chooes_above_iv = (ImageView) mainView.findViewById(MyApplication.resourceExchange.getid("buding_share_sort_chooes_above_iv"));
		buding_share_sort_chooes_ll = (LinearLayout) mainView.findViewById(MyApplication.resourceExchange.getid("buding_share_sort_chooes_ll"));
		buding_share_sort_chooes_cancel_btn = (Button) mainView.findViewById(MyApplication.resourceExchange.getid("buding_share_sort_chooes_cancel_btn"));
		buding_share_sort_chooes_send_btn = (Button) mainView.findViewById(MyApplication.resourceExchange.getid("buding_share_sort_chooes_send_btn"));
		buding_share_sort_chooes_ll.setVisibility(View.GONE);
		buding_share_sort_chooes_above_iv.setVisibility(View.GONE);
	}

	/**
	 * Searches in the current category right away, without waiting for the search button.
	 */
	public void setText(String text) {
		title_search_et.setText(text);

		searchFile(text);
	}

	public void showChooseBtn() {
		buding_share_sort_chooes_ll.setVisibility(View.VISIBLE);
		buding_share_sort_chooes_above_iv.setVisibility(View.VISIBLE);
	}

	public void hideChooseBtn() {
		buding_share_sort_chooes_ll.setVisibility(View.GONE);
		buding_share_sort_chooes_above_iv.setVisibility(View.GONE);
	}

	// 刷新音频，视频，应用，图片，文件的各自adapter
	public void notifyAllAdapter() {
		if (musicView.musicAdapter != null) {
			musicView.musicAdapter.notifyDataSetChanged();
		}
		if (videoView.videoAdapter != null) {
			videoView.videoAdapter.notifyDataSetChanged();
		}
		if (softView.appAdapter != null) {
			softView.appAdapter.notifyDataSetChanged();
		}
		if (photoView.photoAdapter != null) {
			photoView.photoAdapter.notifyDataSetChanged();
		}
		if (fileView.fileAdapter != null) {
			fileView.fileAdapter.notifyDataSetChanged();
		}
	}

	// 控制页面哪块可见
	private void setVisibleView(int index) {
		for (int i = 0; i < views.size(); i++) {
			if (i == index) {
				views.get(i).setVisibility(View.VISIBLE);
			} else {
				views.get(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置监听
	 */
	private void addOnclick() {
		btn_sort_photo.setOnClickListener(this);
		btn_sort_app.setOnClickListener(this);
		btn_sort_music.setOnClickListener(this);
		btn_sort_video.setOnClickListener(this);
		btn_sort_file.setOnClickListener(this);
		buding_title_search_btn_back.setOnClickListener(this);
		title_search_btn_lin.setOnClickListener(this);
		title_search_btn.setOnClickListener(this);

		buding_share_sort_chooes_cancel_btn.setOnClickListener(this);
		buding_share_sort_chooes_send_btn.setOnClickListener(this);
	}

	// 设置那个按钮为选中
	private void setBtnSelected(int index) {
		for (int i = 0; i < btn_sort.length; i++) {
			if (i == index) {
				btn_sort[i].setSelected(true);
			} else {
				btn_sort[i].setSelected(false);
			}
		}
	}

	/**
	 * Moves the selected highlight and the visible page together so they stay in step; the new
	 * index also picks the category for later searches.
	 */
	public void setOnClick(int index_select) {

		index = index_select;

		setBtnSelected(index);
		setVisibleView(index);
	}

	/**
	 * With VISIBLE, only the last page, the search page, is shown. With GONE, the search page is
	 * hidden and all five category pages are made visible at once, unlike setVisibleView, which
	 * shows only one.
	 */
	public void setSearchViewVisible(int flag) {

		for (int i = 0; i < views.size(); i++) {
			if (i == views.size() - 1) {
				views.get(i).setVisibility(flag);
			} else {
				if (flag == View.VISIBLE) {
					views.get(i).setVisibility(View.GONE);
				} else if (flag == View.GONE) {
					views.get(i).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Closes the file page's popup before any click is handled; an exception thrown here is
		// printed, and the click is still handled.
		try {
			if (sortHomeFragment.fileView.popuWindow.isShowing()) {
				sortHomeFragment.fileView.popuWindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (v.equals(btn_sort_photo)) {// 照片
			setOnClick(INDEX_PHOTO);
		} else if (v.equals(btn_sort_app)) {// 应用
			setOnClick(INDEX_APP);
		} else if (v.equals(btn_sort_music)) {// 音乐
			setOnClick(INDEX_MUSIC);
		} else if (v.equals(btn_sort_video)) {// 视频
			setOnClick(INDEX_VIDEO);
		} else if (v.equals(btn_sort_file)) {// 文件
			setOnClick(INDEX_FILE);
		} else if (v.equals(title_search_btn_lin) || v.equals(buding_title_search_btn_back)) {
			MainActivity.context.tabHost.setCurrentTab(MainActivity.INDEX_HOME_PHONE);// 返回到选择界面
		} else if (v.equals(title_search_btn)) {
			String keyword = title_search_et.getText().toString().trim();
			// An empty keyword opens the QR scanner, as the icon look of the button shows;
			// otherwise the trimmed keyword is searched.
			if (keyword == null || keyword.equals("") || keyword.length() == 0) {// 如果关键字为空，则去跳转到扫一扫界面
				Intent intent = new Intent(MainActivity.context, CaptureActivity.class);
				activity.startActivity(intent);
			} else {
				searchFile(keyword);
			}
		} else if (v.equals(buding_share_sort_chooes_cancel_btn)) {
			hideChooseBtn();
			// The bar is hidden on every cancel, but the pages and the cache are reset only when
			// isChooes is set.
			if (isChooes) {
				musicView.cancelAllResource();
				videoView.cancelAllResource();
				softView.cancelAllResource();
				photoView.cancelAllResource();
				fileView.cancelAllResource();
				searchView.cancelAllResource();

				cache.clearSendCache();
				cache.clearAllCache();
			}
		} else if (v.equals(buding_share_sort_chooes_send_btn)) {// 发送所有数据

			List<Messages> list_receive = new ArrayList<Messages>();
			// Pending messages from HandlerManager mean a receive is in progress, so the user is
			// asked to wait instead of sending.
			list_receive.addAll(HandlerManager.getHandlerManager().getTempMsgs());
			// 数据不为空说明有在接收数据
			if (list_receive.size() != 0) {
				new ActivityDialog(activity, getResources().getString(resourceEx.getstring("buding_receiving_for_wait"))).show();
			} else {
				if (cache.sendNames.size() == 0) {
					Toast.makeText(activity, "no selected source", Toast.LENGTH_LONG).show();
				} else {
					if (MainHomeFragment.mainHomeFragment != null) {
						MainHomeFragment.mainHomeFragment.sendMyData();
					}
				}
			}
			// These steps run on every path, including the wait dialog and the empty toast, so the
			// selection is always dropped after pressing send. It is cleared only after sendMyData
			// has returned.
			hideChooseBtn();
			selectDataCancel();

		}
	}

	/**
	 * Shows the search page and fills it from searchFile, so searchFile must be complete before
	 * this runs.
	 */
	private void setSearchFileView() {
		setSearchViewVisible(View.VISIBLE);
		searchView.initView(searchFile);
	}

	/**
	 * 
	 * @param key
	 *            通过关键字开始搜索
	 */
	public void searchFile(String key) {
		searchFile.clear();
		switch (index) {
		case INDEX_PHOTO:
			ArrayList<PhotosInfo> list_photos = MyApplication.getInstance().phoneData.getPhotoslist();
			for (PhotosInfo photosInfo : list_photos) {
				for (String path : photosInfo.path_list) {
					if (path.contains(key)) {
						searchFile.add(path);
					}
				}
			}

			setSearchFileView();

			break;
		case INDEX_APP:
			ArrayList<AppInfo> list_appInfo = MyApplication.getInstance().phoneData.getAppList();
			for (AppInfo appInfo : list_appInfo) {
				if (appInfo.fullName.contains(key)) {
					searchFile.add(appInfo.fullName);
				}
			}
			setSearchFileView();

			break;
		case INDEX_MUSIC:
			ArrayList<MusicInfo> list_musicInfo = MyApplication.getInstance().phoneData.getMusicList();
			for (MusicInfo musicInfo : list_musicInfo) {
				if (musicInfo.path.contains(key)) {
					searchFile.add(musicInfo.path);
				}
			}
			setSearchFileView();

			break;
		case INDEX_VIDEO:
			ArrayList<VideoInfo> list_videoInfo = MyApplication.getInstance().phoneData.getVideoList();
			for (VideoInfo videoInfo : list_videoInfo) {
				if (videoInfo.path.contains(key)) {
					searchFile.add(videoInfo.path);
				}
			}
			setSearchFileView();

			break;
		case INDEX_FILE:

			// File search runs in FileSearchService rather than here; the progress dialog stays up
			// until FileReceiver gets the finished broadcast.
			Intent intent = new Intent(activity, FileSearchService.class);
			intent.putExtra("fileKey", key);
			activity.startService(intent);

			pd.show();

			break;
		}
	}

	/**
	 * Fills a page once its scan finishes; type codes 2 to 5 pick photo, music, video or apps, and
	 * any other code is ignored.
	 */
	class ScanFinishedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// An intent without a type extra defaults to 2, so it refreshes the photo page.
			int type = intent.getIntExtra("type", 2);
			Mlog.e("SortHomeFragment", "类型" + type + "现在才加载完成");
			switch (type) {
			case 2:// 图片扫描完成
				if (photoView != null) {
					photoView.initView();
				}
				break;
			case 3:// 音频扫描完
				if (musicView != null) {

					musicView.initView();

				}
				break;
			case 4:// 视频扫描完
				if (videoView != null) {
					videoView.initView();
				}
				break;
			case 5:// 软件扫描完
				if (softView != null) {
					softView.initView();
				}
				break;
			}
		}
	}

	/**
	 * Shows results only if the progress dialog from a file search is still open. A broadcast that
	 * comes after the dialog was closed does nothing here.
	 */
	class FileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Mlog.e("FileReceiver", "接收文件搜索完成的广播");
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				// searchFile was cleared when the search began, so the page shows whatever the
				// list holds at this point.
				setSearchFileView();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receivers and the music binding are made with each view, so they go with it.
		activity.unregisterReceiver(receiver);
		activity.unregisterReceiver(fileReceiver);
		// The music page's service binding is released along with the receivers, so none outlives
		// the view.
		musicView.unbindMusicService();
	}

	/**
	 * Unlike the cancel button, this always resets the five category pages and both caches, but
	 * leaves the search page's picks as they are.
	 */
	public void selectDataCancel() {
		hideChooseBtn();
		musicView.cancelAllResource();
		videoView.cancelAllResource();
		softView.cancelAllResource();
		photoView.cancelAllResource();
		fileView.cancelAllResource();

		cache.clearSendCache();
		cache.clearAllCache();
	}

	public SelectDataCache getCache() {
		return cache;
	}

	public void setCache(SelectDataCache cache) {
		this.cache = cache;
	}

	/**
	 * isSelect already holds the state after the click: false removes the item's name and path
	 * from the cache, true adds them. The bar is then refreshed.
	 */
	public void setSelectState(BaseInfo info) {
		Mlog.e("setSelectSate", "点击后是否被选中--" + info.isSelect);
		if (!info.isSelect) {
			Mlog.e("setSelectSate", "删除");
			cache.sendNames.remove(info.getFullName());
			cache.sendPaths.remove(info.getPath());
		} else {
			Mlog.e("setSelectSate", "添加");
			cache.sendNames.add(info.getFullName());
			cache.sendPaths.add(info.getPath());
		}
		setSendButtonEnabledByOne();
	}

	// 针对文件的选中状态------------------------------------------------------------
	public void setAddFileSelectState(BaseInfo info) {
		Mlog.e("setSelectSate", "点击后是否被选中--" + info.isSelect);
		cache.sendNames.add(info.getFullName());
		cache.sendPaths.add(info.getPath());
		setSendButtonEnabledByOne();
	}

	/**
	 * Removes one matching name and one matching path, whatever isSelect holds.
	 */
	public void setDelFileSelectState(BaseInfo info) {
		Mlog.e("setSelectSate", "点击后是否被选中--" + info.isSelect);
		cache.sendNames.remove(info.getFullName());
		cache.sendPaths.remove(info.getPath());
		setSendButtonEnabledByOne();
	}

	// 针对文件的选中状态------------------------------------------------------------

	public void setSendButtonEnabledByOne() {

		// The bar's visibility follows the path count, while the send label shows the name count.
		// For example, with three paths and three names the bar shows and the label is formatted
		// with 3.
		if (cache.sendPaths.size() > 0) {

			showChooseBtn();

			if (buding_share_sort_chooes_send_btn != null)

				buding_share_sort_chooes_send_btn.setText(activity.getString(MyApplication.resourceExchange.getstring("buding_send_count"), cache.sendNames.size()));

		} else {

			hideChooseBtn();

		}

	}
}
