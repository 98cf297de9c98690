/*
 * Runs the home screen of a two-phone file share: an idle panel with send and receive buttons and
 * a storage bar, and views that are inflated from ViewStubs only when a step first needs them.
 * Send makes this phone a hotspot and starts the string and message socket servers. Receive scans
 * for hotspots, shows them three per pager page, joins the one the user picks and sends its own
 * user as an "ip_" JSON command. The hotspot side asks the user to accept and answers with its own
 * "ip_" JSON. connectOk then swaps in the transfer panel, which later progress updates refresh
 * through onChange. State is shared through static Constant flags and the HandlerManager queues,
 * and three Handlers bring socket, timer and heartbeat callbacks back to the main thread.
 */
package com.example.xender.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.base.BaseFragment;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.adapter.ReceiveWifiGridAdapter;
import com.example.xender.adapter.ReceiveWifiPagerAdapter;
import com.example.xender.adapter.TranslateAdapter;
import com.example.xender.bean.BaseInfo;
import com.example.xender.bean.Messages;
import com.example.xender.bean.User;
import com.example.xender.dialog.ActivityDialog;
import com.example.xender.dialog.DialogUtil;
import com.example.xender.dialog.MyDialog;
import com.example.xender.dialog.ShareDialog;
import com.example.xender.exchange.activity.SharePhoneActivity;
import com.example.xender.exchange.utils.ExShareFileUtil;
import com.example.xender.model.CommandConstant;
import com.example.xender.model.CommandReceiveListener;
import com.example.xender.model.CommandSendListener;
import com.example.xender.model.HandlerManager;
import com.example.xender.model.ServerManager;
import com.example.xender.model.ShareBiz;
import com.example.xender.model.SocketBiz;
import com.example.xender.net.NetManager;
import com.example.xender.net.WifiApAdmin;
import com.example.xender.utils.Constant;
import com.example.xender.utils.FileUtil;
import com.example.xender.utils.JsonUtil;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.ResourceExchange;
import com.example.xender.utils.ScreenUtil;
import com.example.xender.view.MyGridView;
import com.example.xender.view.MyScrollView;
import com.example.xender.zxing.CaptureActivity;
import com.gfive.xender.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页
 */
@SuppressLint("HandlerLeak")
public class MainHomeFragment extends BaseFragment implements
		android.view.View.OnClickListener, MyScrollView.scrollChange,
		Messages.OnChangeListenner {
	/**
	 * Set in onCreateView to the most recently created instance, so code outside this class can
	 * reach the fragment.
	 */
	public static MainHomeFragment mainHomeFragment;
	/**
	 * Codes for `handler`. PAGESORT and PAGEWEATHER double as the page indexes that the scroll
	 * view passes to change(). For TRAANFERVIEW, msg.obj carries the Messages to show.
	 */
	public static final int PAGESORT = 0;
	public static final int PAGEWEATHER = 1;
	public static final int TRAANFERVIEW = 2;

	private Activity activity;
	private View rootView;

	private Button buding_title_search_btn;
	private EditText buding_title_search_et;

	private MyScrollView buding_homepage_horizontalScrollView;// 横向滚动布局

	private RelativeLayout buding_homepage_rel_photo;

	private RelativeLayout buding_homepage_rel_soft;

	private RelativeLayout buding_homepage_rel_music;

	private RelativeLayout buding_homepage_rel_video;
	private RelativeLayout buding_homepage_rel_files;

	private ViewStub buding_homepage_send_rel;
	private ViewStub buding_home_main_receive;
	private ViewStub buding_home_main_transfer;
	private ViewStub buding_main_bottom_rel;

	private RelativeLayout buding_main_homepager_history_rl;
	private RelativeLayout buding_main_homepager_invite_rl;
	private RelativeLayout buding_main_homepage_tra_rl;

	private RelativeLayout buding_main_home_layout_bottom;
	private TextView buding_main_home_send_invite;
	private Button buding_main_home_send_cancel;

	private TextView buding_send_username;
	private ImageView buding_send_usericon;
	private TextView buding_send_tv;

	private TextView buding_main_home_tv_connect;
	private TextView buding_main_otherusername;
	private ImageView buding_main_otherusericon;

	private TextView buding_main_myusername;
	private ImageView buding_main_myusericon;

	private TextView buding_main_home_tv_state;
	private Button buding_main_stop;

	private ViewPager buding_main_home_receive_viewpager;
	private LinearLayout buding_main_home_receive_points;
	private Button buding_main_home_btn_stop;
	private TextView buding_main_home_receive_tv;
	private LinearLayout buding_main_home_otherlin;

	private TextView buding_receive_name;
	private ImageView buding_receive_face;

	private TextView buding_main_homepage_transfer_count_tv;
	private TextView buding_main_homepage_transfer_notice_tv;
	private TextView buding_main_homepage_transfer_progress_tv;
	private ImageView buding_main_homepage_transfer_img;

	private RelativeLayout buding_homepage_normal_rel;
	private Button buding_homepage_rel_bottom_btn_send;
	private Button buding_homepage_rel_bottom_btn_recive;

	private SocketBiz socketBiz;// socket模块
	/**
	 * Cleared in onCreateView. If it is set when a connection completes and a send is pending,
	 * connectOk sends only this item through sendOneData instead of the selection cache.
	 */
	public static BaseInfo info;// 用于一键传送
	/**
	 * Used to build and send the queue from the sort page's selection cache, and to get the peer
	 * address when a close command is sent. The receive, retry and heartbeat paths use shareBiz
	 * instead.
	 */
	private ShareBiz biz;

	private ActivityDialog RefuseDialog;
	private MyDialog myDialog;
	private MyDialog closeConnDialog;
	private MyDialog breakDialog;// 断开
	private MyDialog joinFailDialog;// 热点搜索超时

	private MediaPlayer mediaPlayer;

	private WifiApAdmin apManager;

	/**
	 * Rebuilt by SetTransferData from both HandlerManager queues and sorted newest first;
	 * setTransferView reads its size to show the remaining count.
	 */
	private List<Messages> list_msg;// 传输消息

	/**
	 * What codes for receiveHandler. Values may repeat across handlers, because each handler reads
	 * them only in its own switch.
	 */
	private final int MSG_HANDLE_REVEIVE_IP = 0;
	private final int MSG_HANDLE_SEND_IP = 1;
	private final int MSG_HANDLER_CLOSECONNECT = 2;
	private final int MSG_HANDLE_SEND_IP_FAIL = 3;
	private static final int MSG_SEND_START = 3;
	public static final int MSG_HANDLE_SEND_CHANGE_TEXT = 4;
	public static final int MSG_HANDLER_RECONNECT = 5;
	/**
	 * What codes for mHandler, which also handles Constant.MSG_CONNECTION_ERROR.
	 */
	private final int MSG_CLOSE_AP = 0;
	private final int MSG_CLOSE_AP_OK = 1;
	private final int MSG_CLOSE_CONNECTED_OK = 2;

	/**
	 * First bound to receiveHandler in onCreateView (the hotspot side). Pressing receive replaces
	 * it in initSendSocket with an instance bound to sendhandler, so scan and join results then
	 * arrive there.
	 */
	private WifiApAdmin apAdmin;
	private ShareFileViewReceiver userReceiver;
	private Button buding_homepage_btntop_left;
	private Button buding_homepage_btntop_right;
	private LinearLayout buding_homepage_gallery;
	private List<View> views_pager;
	/**
	 * One dot per pager page, indexed like the pages, so onPageSelected can highlight
	 * views[position].
	 */
	private ImageView[] views;

	private LinearLayout buding_homepage_btntop_right_linear;
	private LinearLayout buding_homepage_btntop_left_linear;
	private TextView tv_memory;
	private ProgressBar bar_memory;
	private Button buding_homepage_layout_onekey;
	private RelativeLayout buding_homepage_transfer_lin;
	private LinearLayout buding_homepage_notransfer_lin;
	private Button btn_backsort;
	private ImageButton buding_homepage_transfer_view;
	private ProgressBar buding_homepage_transfer_proBar;
	private ListView buding_homepage_transfer_lv;
	TranslateAdapter translateAdapter;// 传输列表
	private SDcardFullReceiver receiver;// 存储不足
	private ResourceExchange resourceEx;

	@Override
	public void onAttach(Activity activity) {
		// Kept so the rest of the class can use the activity, since most methods call `activity`
		// rather than getActivity().
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// resourceEx has to be set first, because every layout and id below is looked up by name
		// through it.
		resourceEx = MyApplication.resourceExchange;
		mainHomeFragment = this;
		rootView = inflater.inflate(
				resourceEx.getlayout("buding_main_homepage"), null);
		// receiveHandler is an instance field, so it is already built when this constructor call
		// runs.
		apAdmin = new WifiApAdmin(activity, receiveHandler);
		// Clears any one-key item left from a previous view, so connectOk does not send it again.
		info = null;
		shareBiz = new ShareBiz();
		socketBiz = new SocketBiz();
		apManager = new WifiApAdmin(activity, mHandler);
		Mlog.e("初始化", "biz");
		if (biz == null) {
			biz = new ShareBiz();
		}
		list_msg = new ArrayList<Messages>();
		// initTop and initNormal look views up in rootView, so they must run after the inflate
		// above.
		initTop();
		initNormal();
		// Paired with the unregister calls in onDestroy.
		addReceiver();

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setVolume(5, 5);
		return rootView;
	}

	/**
	 * 注册广播 广播1：更新头像和名字 广播2：存储不足
	 */
	private void addReceiver() {
		// One receiver covers both a profile change (refresh the name and icon) and the break
		// status broadcast (show the disconnect dialog and tear down), so both actions share one
		// registration.
		userReceiver = new ShareFileViewReceiver();
		IntentFilter userFilter = new IntentFilter(
				"com_buding_action_username_changed");
		userFilter.addAction("com_buding_action_break_status");
		activity.registerReceiver(userReceiver, userFilter);

		// Shows a dialog when a transfer reports that storage is full.
		receiver = new SDcardFullReceiver();
		IntentFilter filter = new IntentFilter("com_buding_action_data_tran_error");
		activity.registerReceiver(receiver, filter);
	}

	/**
	 * 设置内存进度条
	 */
	private void setProgress() {
		// 内部存储
		File inner_path = Environment.getDataDirectory();
		StatFs stat = new StatFs(inner_path.getPath());
		long inner_blockSize_all = stat.getBlockSize();
		long inner_totalBlocks_all = stat.getBlockCount();
		long innerTotalBytes = inner_blockSize_all * inner_totalBlocks_all;

		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long innerAvailBytes = blockSize * availableBlocks;

		// 外部存储
		File external_path = Environment.getExternalStorageDirectory();
		StatFs external_statFs = new StatFs(external_path.getPath());
		long external_blocksize = external_statFs.getBlockSize();
		long external_totalblocks = external_statFs.getBlockCount();
		long external_availableblocks = external_statFs.getAvailableBlocks();

		long externalTotalBytes = external_blocksize * external_totalblocks;
		long externalAvailBytes = external_availableblocks * external_blocksize;
		File path = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(path.getPath());
		long sdBlockSize = statFs.getBlockSize();
		long sdBlockCount = statFs.getBlockCount();
		long sdAvailableBlocks = statFs.getAvailableBlocks();
		// The bar shows the SD card figures from MyApplication when external storage is mounted,
		// and internal storage otherwise. Example: a total of 16 GB with 4 GB free shows used 12
		// GB of 16 GB, and the bar gets 12*100/16 = 75 on a max of 100.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			long availSize = MyApplication.getSDAvailableSize();
			long totalSize = MyApplication.getSDTotalSize();
			String first = getResources().getString(
					resourceEx.getstring("buding_setting_tv_memory_1"));
			// The format string gets the used size first and the total second, both as readable
			// strings from Formatter.formatFileSize.
			tv_memory.setText(String.format(first, Formatter
					.formatFileSize(activity, totalSize - availSize),
					Formatter.formatFileSize(activity, totalSize)));
			bar_memory.setMax(100);
			bar_memory
					.setProgress((int) (((totalSize - availSize) * 100 / totalSize)));
		} else {
			long availSize = MyApplication.getRomAvailableSize();
			long totalSize = MyApplication.getRomTotalSize();
			String first = getResources().getString(
					resourceEx.getstring("buding_setting_tv_memory_1"));
			tv_memory.setText(String.format(first, Formatter
					.formatFileSize(activity, totalSize - availSize),
					Formatter.formatFileSize(activity, totalSize)));
			bar_memory.setMax(100);
			bar_memory
					.setProgress((int) (((totalSize - availSize) * 100 / totalSize)));
		}
	}

	// 获取内存大小
	public long getAvailMemory() {
		// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) getActivity().getSystemService(
				Context.ACTIVITY_SERVICE);
		// availMem is filled in bytes by getMemoryInfo.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// mi.availMem; 当前系统的可用内存
		return mi.availMem;
	}

	// 获取内存大小
	public long getTotalMemory() {
		// The first line of /proc/meminfo holds the total memory as a label, a number in kB and
		// the unit.
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

			// After splitting on whitespace, fields[1] is the number. Example: "MemTotal:  1024000
			// kB" gives 1024000 * 1024 = 1048576000 bytes.
			fields = firstLine.split("\\s+");
			initial_memory = Integer.valueOf(fields[1]).intValue() * 1024;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			reader.close();

		} catch (IOException e) {
		}
		// Stays 0 if the file cannot be read, because the IOException is swallowed.
		return initial_memory;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes both receivers registered in addReceiver.
		activity.unregisterReceiver(userReceiver);
		activity.unregisterReceiver(receiver);

	}

	/**
	 * 初始化要发送数据状态
	 */
	private void initNormal() {
		// 布局
		buding_homepage_normal_rel = (RelativeLayout) rootView
				.findViewById(resourceEx.getid("buding_homepage_normal_rel"));
		// The two buttons of the idle panel. Both route to onClick, where receive starts the scan
		// flow and send calls doSend.
		buding_homepage_rel_bottom_btn_send = (Button) rootView
				.findViewById(resourceEx
						.getid("buding_homepage_rel_bottom_btn_send"));
		buding_homepage_rel_bottom_btn_send.setOnClickListener(this);
		buding_homepage_rel_bottom_btn_recive = (Button) rootView
				.findViewById(resourceEx
						.getid("buding_homepage_rel_bottom_btn_recive"));
		buding_homepage_rel_bottom_btn_recive.setOnClickListener(this);

		// 内存进度条
		tv_memory = (TextView) rootView
				.findViewById(MyApplication.resourceExchange
						.getid("buding_homepage_tv_memory"));
		bar_memory = (ProgressBar) rootView
				.findViewById(MyApplication.resourceExchange
						.getid("buding_homepage_proBar"));
		// Needs tv_memory and bar_memory, so it runs only after they are looked up.
		setProgress();
	}

	/**
	 * 初始化发送方状态
	 */
	private void initSend() {
		// 更新底部信息
		buding_main_home_send_invite = (TextView) rootView
				.findViewById(resourceEx.getid("buding_main_home_send_invite"));
		// Called once, right after the send stub is inflated, because these views do not exist in
		// rootView before that.
		buding_main_home_send_invite.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG); // 下划线
		buding_main_home_send_invite.setOnClickListener(this);

		buding_main_home_send_cancel = (Button) rootView
				.findViewById(resourceEx.getid("buding_main_home_send_cancel"));
		buding_main_home_send_cancel.setOnClickListener(this);
		// doSend sets this label through initSendText, and receiveHandler updates it on each
		// animation tick.
		buding_send_tv = (TextView) rootView.findViewById(resourceEx
				.getid("buding_send_tv"));// 建立热点
		buding_send_username = (TextView) rootView
				.findViewById(resourceEx.getid("buding_send_username"));
		buding_send_usericon = (ImageView) rootView
				.findViewById(resourceEx.getid("buding_send_usericon"));

	}

	/**
	 * 初始化接收方状态
	 */
	private void initReceive() {

		// 更新底部信息
		buding_main_home_btn_stop = (Button) rootView.findViewById(resourceEx
				.getid("buding_main_home_btn_stop"));
		// Called once, after the receive stub is inflated in onClick. setBottomConncet and the
		// pager code depend on the views found here.
		buding_main_home_btn_stop.setTextColor(getResources().getColor(
				resourceEx.getcolor("buding_color_blue")));
		buding_main_home_btn_stop.setOnClickListener(this);
		buding_main_home_receive_tv = (TextView) rootView.findViewById(resourceEx
				.getid("buding_main_home_receive_tv"));// 正在搜索好友
		buding_send_username = (TextView) rootView
				.findViewById(resourceEx.getid("buding_send_username"));
		buding_main_home_receive_viewpager = (ViewPager) rootView
				.findViewById(resourceEx
						.getid("buding_main_home_receive_viewpager"));
		buding_main_home_receive_points = (LinearLayout) rootView.findViewById(
				resourceEx.getid("buding_main_home_receive_points"));
		buding_main_home_tv_connect = (TextView) rootView.findViewById(resourceEx
				.getid("buding_main_home_tv_connect"));

		buding_main_home_layout_bottom = (RelativeLayout) rootView
				.findViewById(resourceEx
						.getid("buding_main_home_layout_bottom"));

		buding_receive_face = (ImageView) rootView.findViewById(resourceEx
				.getid("buding_receive_face"));
		buding_receive_name = (TextView) rootView.findViewById(resourceEx
				.getid("buding_receive_name"));
		// Shows this phone's own user name beside the search animation.
		buding_receive_name.setText(MyApplication.getUserName());

	}

	/**
	 * 设置底部显示搜索到的wifi热点
	 * 
	 * @param list_wifi
	 */
	private void setSearchedWifi(List<String> list_wifi) {
		// Shows the connecting row and the pager that holds the found networks.
		setBottomConncet(View.VISIBLE);
		int count = 0;
		// Page count is the number of networks divided by three, rounded up: 7 networks give 3
		// pages, 6 give 2, and 0 give 0 pages, which leaves an empty pager and no dots.
		if (list_wifi.size() % 3 == 0) {
			count = list_wifi.size() / 3;
		} else {
			count = list_wifi.size() / 3 + 1;
		}

		// initGrid and initPoint get the same count, so there are as many dots as pager pages.
		initGrid(count, list_wifi);
		initPoint(count);
	}

	/**
	 * 每页3个，初始化wifi热点分页
	 */
	private void initGrid(int count, final List<String> list) {
		// Page i holds entries i*3 to i*3+2 of the list, and the last page may hold fewer. With 7
		// entries the pages hold indexes 0-2, 3-5 and 6.
		views_pager = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			// Each page gets its own sublist, so a grid click position indexes into that page's
			// entries and not into the whole list.
			final List<String> list_wifi = new ArrayList<String>();
			for (int j = 0; j < 3; j++) {
				if (i * 3 + j < list.size()) {

					Mlog.e("wifi", "页数:" + (i + 1) + ",数据:"
							+ list.get(i * 3 + j));
					list_wifi.add(list.get(i * 3 + j));
				}
			}
			View view_grid = LayoutInflater.from(activity).inflate(
					resourceEx.getlayout("buding_wifi_gridview"), null);
			MyGridView buding_home_gridview = (MyGridView) view_grid
					.findViewById(resourceEx.getid("buding_home_gridview"));
			ReceiveWifiGridAdapter adapter = new ReceiveWifiGridAdapter(
					activity, list_wifi);
			buding_home_gridview.setAdapter(adapter);
			buding_home_gridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// A pick restarts the dot animation with the "connecting" text and
							// hides the network pager while the join runs.
							if (timer == null) {
								timer = new Timer();
							}
							if (mTimerTask != null) {
								mTimerTask.cancel();
							}
							mTimerTask = new MyTimerTask();
							INDEX_SWITCH = INDEX_RECEIVE_TV;
							timer.schedule(mTimerTask, timer_time, timer_time);
							setBottomConncet(View.GONE);
							// Turns the hotspot off before joining another phone's hotspot.
							if (apAdmin.isWifiApEnabled()) {
								apAdmin.closeWifi();
							}
							String ssid = list_wifi.get(position);
							// The joined network name is rebuilt by putting Constant.WIFI_PRE in
							// front of the shown entry. It is stored in APUSERNAME and handed to
							// the connect timer.
							Constant.APUSERNAME = Constant.WIFI_PRE + ssid;
							// 创建wifi网络时开启连接超时计时器
							if (apAdmin != null) {
								// Stops the periodic scan before connecting, so new scan results
								// do not rebuild the pager during the join.
								apAdmin.stopScanTimer();
								apAdmin.startConnectTimer(Constant.APUSERNAME);
							}
						}

					});
			views_pager.add(view_grid);
		}
		ReceiveWifiPagerAdapter adapter = new ReceiveWifiPagerAdapter(
				views_pager);
		buding_main_home_receive_viewpager.setAdapter(adapter);
		buding_main_home_receive_viewpager
				.setOnPageChangeListener(new PageChangeListener());
	}

	private void initPoint(int count) {
		// z最下面小点集合
		buding_main_home_receive_points.removeAllViews();
		views = new ImageView[count];
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(activity);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			imageView.setLayoutParams(params);

			// 设置每个小圆点距离左边的间距
			imageView.setPadding(10, 0, 10, 0);

			// The first page starts selected, to match the pager's initial position.
			if (i == 0) {
				imageView.setImageResource(resourceEx
						.getdrawable("buding_current_dot"));
			} else {
				imageView.setImageResource(resourceEx.getdrawable("buding_dot"));
			}
			views[i] = imageView;
			buding_main_home_receive_points.addView(views[i]);
		}
	}

	/**
	 * 页面切换监听类
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Walks all dots: only the one at the selected page index gets the current-dot
			// drawable, and the rest are reset.
			for (int i = 0; i < views.length; i++) {
				if (i == position) {
					views[i].setImageResource(resourceEx
							.getdrawable("buding_current_dot"));
				} else {
					views[i].setImageResource(resourceEx
							.getdrawable("buding_dot"));
				}
			}
		}
	}

	/**
	 * 更新连接状态
	 */
	private void initConnectState() {
		// Called once after the bottom stub is inflated. It fills in this phone's own icon and
		// name; connectOk later fills in the peer's.
		buding_main_myusericon = (ImageView) rootView.findViewById(resourceEx
				.getid("buding_main_myusericon"));
		buding_main_myusername = (TextView) rootView.findViewById(resourceEx
				.getid("buding_main_myusername"));

		Bitmap bmp = FileUtil.getUserBmp(activity);
		buding_main_myusericon.setImageBitmap(bmp);
		buding_main_myusername.setText(MyApplication.getUserName());

		buding_main_home_otherlin = (LinearLayout) rootView
				.findViewById(resourceEx.getid("buding_main_home_otherlin"));
		buding_main_otherusericon = (ImageView) rootView
				.findViewById(resourceEx.getid("buding_main_otherusericon"));
		buding_main_otherusername = (TextView) rootView.findViewById(resourceEx
				.getid("buding_main_otherusername"));
		buding_main_stop = (Button) rootView.findViewById(resourceEx
				.getid("buding_main_stop"));
		buding_main_stop.setOnClickListener(this);
		buding_main_home_tv_state = (TextView) rootView.findViewById(resourceEx
				.getid("buding_main_home_tv_state"));
	}

	/**
	 * 初始化顶部
	 */
	private void initTop() {
		buding_title_search_btn = (Button) rootView.findViewById(resourceEx
				.getid("buding_title_search_btn"));
		buding_title_search_btn.setOnClickListener(this);
		buding_title_search_et = (EditText) rootView.findViewById(resourceEx
				.getid("buding_title_search_et"));

		// The search button changes form with the text: an empty field shows a fixed 25dip icon
		// that opens the code scanner when clicked, and any text turns it into a wrap-content
		// "search" button.
		buding_title_search_et.addTextChangedListener(new TextWatcher() {
			private ViewGroup.LayoutParams lp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s == null || s.length() == 0) {
					lp = buding_title_search_btn.getLayoutParams();
					lp.height = getResources().getDimensionPixelSize(
							R.dimen.buding_margin_dip_twenty_five);
					lp.width = getResources().getDimensionPixelSize(
							R.dimen.buding_margin_dip_twenty_five);
					buding_title_search_btn.setLayoutParams(lp);
					buding_title_search_btn.setText("");
					buding_title_search_btn.setBackgroundResource(resourceEx
							.getdrawable("buding_title_2decode_se"));

				} else {
					lp = buding_title_search_btn.getLayoutParams();
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					buding_title_search_btn.setLayoutParams(lp);
					buding_title_search_btn.setText(getResources().getString(
							resourceEx.getstring("buding_text_search")));
					buding_title_search_btn
							.setBackgroundResource(resourceEx
									.getdrawable("buding_title_btn_bg"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Mlog.e("beforeTextChanged", "s" + s);

			}

			@Override
			public void afterTextChanged(Editable s) {
				Mlog.e("afterTextChanged", "s" + s.toString());
			}
		});

		// The history and invite rows both route to onClick.
		buding_main_homepager_history_rl = (RelativeLayout) rootView
				.findViewById(MyApplication.resourceExchange
						.getid("buding_main_homepager_history_rl"));// 历史记录
		buding_main_homepager_history_rl.setOnClickListener(this);
		buding_main_homepager_invite_rl = (RelativeLayout) rootView
				.findViewById(MyApplication.resourceExchange
						.getid("buding_main_homepager_invite_rl"));// 邀请好友
		buding_main_homepager_invite_rl.setOnClickListener(this);

		buding_homepage_horizontalScrollView = (MyScrollView) rootView
				.findViewById(resourceEx
						.getid("buding_homepage_horizontalScrollView"));
		// The scroll view reports page changes through change(), which keeps the top buttons in
		// step with swipes.
		buding_homepage_horizontalScrollView.setChange(this);
		buding_homepage_gallery = (LinearLayout) rootView.findViewById(resourceEx
				.getid("buding_homepage_gallery"));// 界面布局

		// Add order sets the page indexes: the sort grid is page 0 (PAGESORT) and the transfer
		// view is page 1 (PAGEWEATHER).
		buding_homepage_gallery.addView(sortView());
		buding_homepage_gallery.addView(weatherView());

		buding_homepage_btntop_right = (Button) rootView.findViewById(resourceEx
				.getid("buding_homepage_btntop_right"));// 排序和天气
		buding_homepage_btntop_right_linear = (LinearLayout) rootView
				.findViewById(resourceEx
						.getid("buding_homepage_btntop_right_linear"));
		// The right button moves forward to the second page, and the left button moves back to the
		// first.
		buding_homepage_btntop_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(PAGESORT);

			}
		});

		buding_homepage_btntop_left = (Button) rootView.findViewById(resourceEx
				.getid("buding_homepage_btntop_left"));// 时钟和传输动画
		buding_homepage_btntop_left_linear = (LinearLayout) rootView
				.findViewById(resourceEx
						.getid("buding_homepage_btntop_left_linear"));

		buding_homepage_btntop_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(PAGEWEATHER);
			}
		});

	}

	/**
	 * Runs on the looper of the thread that built the fragment. Socket and Messages callbacks post
	 * here so that view changes stay on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only one of the two top button bars is visible at a time, the one that leads to the
			// other page.
			case PAGESORT: // 显示向左滑动
				buding_homepage_horizontalScrollView.nextPage();
				buding_homepage_btntop_left_linear.setVisibility(View.VISIBLE);
				buding_homepage_btntop_right_linear.setVisibility(View.GONE);
				break;
			case PAGEWEATHER: // 显示向右滑动
				buding_homepage_horizontalScrollView.prePage();
				buding_homepage_btntop_left_linear.setVisibility(View.GONE);
				buding_homepage_btntop_right_linear.setVisibility(View.VISIBLE);
				break;
			case TRAANFERVIEW: // 传输信息
				Messages message = (Messages) msg.obj;
				setTransferView(message);
				break;
			// Posted by receiveListener after a cancel command removes items from the queues, to
			// rebuild the transfer list on this thread.
			case 9999:
				setTranslateList();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 分类的横比流界面
	 */
	public View sortView() {

		// 本布局填充（当作一个布局）
		View leftView = LayoutInflater.from(activity).inflate(
				resourceEx.getlayout("buding_homepage_left_view"), null);
		LinearLayout layout = (LinearLayout) leftView.findViewById(resourceEx
				.getid("buding_homepage_leftview_liean"));
		// Each page is exactly one screen wide, so the horizontal scroll view shows one whole page
		// at a time.
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				ScreenUtil.getWindowsW(activity), LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(parms);

		// Each category tile switches to the sort tab and opens the matching category there,
		// through onClick.
		buding_homepage_rel_photo = (RelativeLayout) layout
				.findViewById(resourceEx.getid("buding_homepage_rel_photo"));
		buding_homepage_rel_photo.setOnClickListener(this);
		buding_homepage_rel_soft = (RelativeLayout) layout
				.findViewById(resourceEx.getid("buding_homepage_rel_soft"));
		buding_homepage_rel_soft.setOnClickListener(this);
		buding_homepage_rel_music = (RelativeLayout) layout
				.findViewById(resourceEx.getid("buding_homepage_rel_music"));
		buding_homepage_rel_music.setOnClickListener(this);
		buding_homepage_rel_video = (RelativeLayout) layout
				.findViewById(resourceEx.getid("buding_homepage_rel_video"));
		buding_homepage_rel_video.setOnClickListener(this);
		buding_homepage_rel_files = (RelativeLayout) layout
				.findViewById(resourceEx.getid("buding_homepage_rel_files"));
		buding_homepage_rel_files.setOnClickListener(this);

		return leftView;
	}

	/**
	 * 传输动画界面
	 */
	public View weatherView() {
		View rightView = LayoutInflater.from(activity).inflate(
				resourceEx.getlayout("buding_homepage_right_view"), null);
		LinearLayout layout = (LinearLayout) rightView.findViewById(resourceEx
				.getid("buding_homepage_right_liearn"));
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				ScreenUtil.getWindowsW(activity), LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(parms);

		return rightView;
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity, so a stub view that was never inflated stays null and
		// never matches.
		if (v.equals(buding_title_search_btn)) {
			String keyword = buding_title_search_et.getText().toString().trim();
			// An empty search field opens the code scanner. Any text switches to the sort tab's
			// file list and runs the search with that text.
			if (keyword == null || keyword.equals("") || keyword.length() == 0) {
				Intent intent = new Intent(MainActivity.context,
						CaptureActivity.class);
				activity.startActivity(intent);
			} else {
				MainActivity.context.tabHost.setCurrentTab(MainActivity.INDEX_SORT_PHONE);
				SortHomeFragment.getInstance().setOnClick(SortHomeFragment.INDEX_FILE);
				SortHomeFragment.getInstance().setText(keyword);
			}
		} else if (v.equals(buding_homepage_rel_photo)) {
			MainActivity.context.tabHost.setCurrentTab(MainActivity.INDEX_SORT_PHONE);
			SortHomeFragment.getInstance().setOnClick(SortHomeFragment.INDEX_PHOTO);
		} else if (v.equals(buding_homepage_rel_soft)) {
			MainActivity.context.tabHost.setCurrentTab(MainActivity.INDEX_SORT_PHONE);
			SortHomeFragment.getInstance().setOnClick(SortHomeFragment.INDEX_APP);
		} else if (v.equals(buding_homepage_rel_music)) {
			MainActivity.context.tabHost.setCurrentTab(MainActivity.INDEX_SORT_PHONE);
			SortHomeFragment.getInstance().setOnClick(SortHomeFragment.INDEX_MUSIC);
		} else if (v.equals(buding_homepage_rel_video)) {
			MainActivity.context.tabHost.setCurrentTab(MainActivity.INDEX_SORT_PHONE);
			SortHomeFragment.getInstance().setOnClick(SortHomeFragment.INDEX_VIDEO);
		} else if (v.equals(buding_homepage_rel_files)) {
			MainActivity.context.tabHost.setCurrentTab(MainActivity.INDEX_SORT_PHONE);
			SortHomeFragment.getInstance().setOnClick(SortHomeFragment.INDEX_FILE);
		} else if (v.equals(buding_homepage_layout_onekey)) {
			Intent intent = new Intent(getActivity(), SharePhoneActivity.class);
			getActivity().startActivity(intent);
		} 
		else if (v.equals(buding_homepage_rel_bottom_btn_recive)) {
			MainActivity.context.setRocketVisible();
			buding_homepage_normal_rel.setVisibility(View.GONE);
			if (buding_home_main_receive == null) {
				buding_home_main_receive = (ViewStub) rootView
						.findViewById(resourceEx.getid("buding_home_main_receive"));
				buding_home_main_receive.inflate();
				initReceive();
			}

			// 设置接收页面右侧用户信息
			Bitmap bmp_receive = FileUtil.getUserBmp(activity);
			buding_receive_face.setImageBitmap(bmp_receive);
			// The timer is kept and reused. Only the task is replaced, because a cancelled
			// TimerTask cannot be scheduled again.
			if (timer == null) {
				timer = new Timer();
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			INDEX_SWITCH = INDEX_RECEIVE_TV2;
			timer.schedule(mTimerTask, timer_time, timer_time);
			buding_home_main_receive.setVisibility(View.VISIBLE);
			buding_main_home_btn_stop.setVisibility(View.VISIBLE);

			// initStatus has to clear the shared flags before initSendSocket starts the servers
			// and the scan that read them.
			initStatus();
			setWifiEnable();// 设置wifi
			initSendSocket();
		} else if (v.equals(buding_homepage_rel_bottom_btn_send)) {
			doSend();
		} else if (v.equals(buding_main_home_send_invite)) {
			// Wi-Fi is turned off before the invite dialog is shown.
			buding_main_home_send_invite.setTextColor(getResources().getColor(
					resourceEx.getcolor("buding_color_gray")));
			// 关闭wifi
			WifiManager wifiManager = (WifiManager) activity
					.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(false);

			ShareDialog dialog = new ShareDialog(activity);
			dialog.show();
		} else if (v.equals(buding_main_home_send_cancel)) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			Constant.isSendding = false;
			Constant.isApCreate = false;
			NetManager.recoverNetWorkDir(MyApplication.context);
			closeConnection();
		} else if (v.equals(buding_main_stop)) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			Mlog.e("onClick", "中断");
			Constant.isSendding = false;
			Constant.isApCreate = false;
			NetManager.recoverNetWorkDir(MyApplication.context);
			if (apAdmin != null) {
				apAdmin.stopScanTimer();
			}
			showCloseConnDialog();
		} else if (v.equals(buding_main_homepager_history_rl)) {
			changeCallBack.changeFragment("HISTORY");
			MainActivity.context.overridePendingTransition(
					resourceEx.getanim("buding_history_activity_open"), 0);

		} else if (v.equals(buding_main_homepager_invite_rl)) {

			ShareDialog dialog = new ShareDialog(activity);
			dialog.show();
		} else if (v.equals(buding_main_home_btn_stop)) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			stopconnection();
		} else if (v.equals(buding_main_homepage_tra_rl)) {
			changeCallBack.changeFragment("HISTORY");
			MainActivity.context.overridePendingTransition(
					resourceEx.getanim("buding_history_activity_open"), 0);
		} else if (v.equals(btn_backsort)) {
			MainActivity.context.tabHost.setCurrentTab(MainActivity.INDEX_SORT_PHONE);
		} else if (v.equals(buding_homepage_transfer_view)) {
			// Toggles the transfer list and its open/close icon, then rebuilds the list so it
			// shows the current queues.
			if (buding_homepage_transfer_lv.getVisibility() == View.GONE) {
				Mlog.e("onclick", "展开传输列表");
				buding_homepage_transfer_lv.setVisibility(View.VISIBLE);
				buding_homepage_transfer_view
						.setBackgroundResource(resourceEx
								.getdrawable("buding_close_trans"));
			} else {
				Mlog.e("onclick", "关闭传输列表");
				buding_homepage_transfer_lv.setVisibility(View.GONE);
				buding_homepage_transfer_view
						.setBackgroundResource(resourceEx
								.getdrawable("buding_open_trans"));
			}
			setTranslateList();
		}
	}

	/**
	 * 更新传输列表
	 */
	private void setTranslateList() {
		// Copies both queues, pending first and then temp, into a fresh list, so the adapter does
		// not hold the manager's own lists.
		List<Messages> list_translate = new ArrayList<Messages>();
		list_translate.addAll(HandlerManager.getHandlerManager().getSendMsgs());
		list_translate.addAll(HandlerManager.getHandlerManager().getTempMsgs());
		translateAdapter = new TranslateAdapter(activity, list_translate);
		buding_homepage_transfer_lv.setAdapter(translateAdapter);
		translateAdapter.notifyDataSetChanged();
	}

	/**
	 * 断开连接回到连接初始界面
	 */
	public void stopconnection() {
		// Returns the receive flow to the idle panel. setBottomConncet touches the receive views,
		// so this needs initReceive to have run first; the join timeout path checks for that.
		closeScanWifiAp();
		closeConnOpration();
		Constant.isSendding = false;
		buding_homepage_normal_rel.setVisibility(View.VISIBLE);
		if (buding_home_main_transfer != null) {
			buding_home_main_transfer.setVisibility(View.GONE);
		}
		if (buding_homepage_send_rel != null) {
			buding_homepage_send_rel.setVisibility(View.GONE);
		}
		if (buding_home_main_receive != null) {
			buding_home_main_receive.setVisibility(View.GONE);
		}
		setBottomConncet(View.GONE);
	}

	/**
	 * 进入发送页面并创建热点
	 */
	public void doSend() {
		MainActivity.context.setRocketVisible();
		NetManager.recoverNetWorkDir(MyApplication.context);

		// Pressing send again while the send panel is showing does nothing.
		if (buding_homepage_send_rel != null
				&& buding_homepage_send_rel.getVisibility() == View.VISIBLE) {
			Mlog.e("doSend", "已经在我要发送页面");
			return;
		}

		Constant.isApCreate = true;
		buding_homepage_normal_rel.setVisibility(View.GONE);
		// The send stub is inflated and its views cached only on first use. Later calls just show
		// it again.
		if (buding_homepage_send_rel == null) {
			buding_homepage_send_rel = (ViewStub) rootView
					.findViewById(resourceEx.getid("buding_homepage_send_rel"));
			buding_homepage_send_rel.inflate();
			initSend();
		}

		if (timer == null) {
			timer = new Timer();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new MyTimerTask();
		// The tick text starts as "creating hotspot". Once the hotspot is up, receiveHandler
		// switches it to the "created" text.
		INDEX_SWITCH = INDEX_SEND_TV1;
		timer.schedule(mTimerTask, timer_time, timer_time);

		// 设置本机用户信息
		buding_send_username.setText(MyApplication.getUserName());
		Bitmap bmp = FileUtil.getUserBmp(activity);
		buding_send_usericon.setImageBitmap(bmp);
		buding_homepage_send_rel.setVisibility(View.VISIBLE);
		buding_homepage_send_rel.setVisibility(View.VISIBLE);

		// Resets the shared flags, then shows the starting label, then starts the servers and the
		// hotspot thread.
		initStatus();
		initSendText();
		initReviceSocket();
	}

	/**
	 * 设置连接中状态
	 */
	private void setBottomConncet(int visibility) {
		// Every one of these views comes from the receive stub, so this must only be called after
		// initReceive.
		buding_main_home_tv_connect.setVisibility(visibility);
		buding_main_home_layout_bottom.setVisibility(visibility);
		buding_main_home_receive_viewpager.setVisibility(visibility);
		buding_main_home_receive_points.setVisibility(visibility);
	}

	/**
	 * 已经连接完成时初始化底部连接信息
	 */
	private void initBottomConnect() {
		// The peer bar stub is inflated and set up the first time a connection completes, then
		// only shown again after that.
		if (buding_main_bottom_rel == null) {
			buding_main_bottom_rel = (ViewStub) rootView
					.findViewById(resourceEx.getid("buding_main_bottom_rel"));
			buding_main_bottom_rel.inflate();
			initConnectState();
		}
		buding_main_bottom_rel.setVisibility(View.VISIBLE);
	}

	// 左右滑动切换时，顶部bar显示和隐藏
	@Override
	public void change(int index) {
		// Page changes from swipes go through the same handler messages as the top buttons, so
		// both update the top bar the same way.
		switch (index) {
		case PAGESORT:
			handler.sendEmptyMessage(PAGESORT);
			break;
		case PAGEWEATHER:
			handler.sendEmptyMessage(PAGEWEATHER);
			break;
		default:
			break;
		}

	}

	private ActivityDialog connectErrorDialog;
	private ActivityDialog connectFailDialog;
	/**
	 * Receives responses on the heartbeat connection that sendBreak starts and startBreakServer
	 * serves.
	 */
	CommandReceiveListener breakListener = new CommandReceiveListener() {
		@Override
		public void handleReceiveCmd(final String cmd) {
			// Runs on the heartbeat thread: the dialog and toast go to the main thread.
			mHandler.post(new Runnable() { public void run() { handleBreakCmd(cmd); } });
		}

		// For one device model string, break responses are dropped and nothing is shown. On other
		// models an error response asks the user to end the session, and a connect error only
		// shows a toast.
		private void handleBreakCmd(String cmd) {
			// 判断机型
			String model = Build.MODEL;
			model = model.toLowerCase(Locale.getDefault());
			Mlog.e("jixing", "jixing：" + model);
			if (model.equals("gfive power p1")) {
			} else if (cmd.equals(CommandConstant.COMMAND_RESPONSE_ERROR)) {
				showConnectErrorDialog();
			} else if (cmd.equals(CommandConstant.COMMAND_RESPONSE_CONNECTERROR)) {
				Toast.makeText(
						activity,
						activity.getString(resourceEx
								.getstring("exchange_bad_signel")),
						Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Counts resends of a failed "ip_" command in sendListener. It goes back to 0 after the final
	 * failure.
	 */
	private int reconnect_count = 0;

	private void showConnectErrorDialog() {

		connectErrorDialog = new ActivityDialog(activity,
				activity.getString(resourceEx.getstring("buding_connect_error")));
		// On confirm: broadcast the break status (which this fragment's own receiver turns into a
		// dialog and a teardown), stop the heartbeat server, cancel every queued transfer, refresh
		// the history, and finally close the connection on the main thread.
		connectErrorDialog.setTwoLinstener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				connectErrorDialog.cancel();
				Mlog.e("breakListener", "breakListener 心跳异常");
				Intent intent = new Intent("com_buding_action_break_status");
				activity.sendBroadcast(intent);
				ServerManager.getInstance().stopServer(ServerManager.SERVER_BREAK);
				HandlerManager.getHandlerManager().cancelAll();
				Intent intent1 = new Intent("com_buding_action_refrash_history");
				activity.sendBroadcast(intent1);
				Mlog.e("breakListener", "心跳异常，发送handler");

				mHandler.sendEmptyMessage(Constant.MSG_CONNECTION_ERROR);
			}
		});
		// Like the other dialogs here, it is shown only while a send or receive flow is on screen
		// (idle panel hidden or not yet built), so late network events after returning to idle
		// stay silent.
		if (!connectErrorDialog.isShowing()) {
			if (buding_homepage_normal_rel == null
					|| buding_homepage_normal_rel.getVisibility() == View.GONE)
				connectErrorDialog.show();
		}

	}

	/**
	 * 初始化连接状态
	 */
	private void initStatus() {
		// Resets every shared connection flag before a new send or receive attempt. AP_USER_PHOTO
		// goes back to icon index 2 and the peer name and address are cleared.
		Constant.isGetUserNameOK = false;
		Constant.isAP = false;
		Constant.isSendFlag = false;
		Constant.isConnectedAP = false;
		Constant.isGetUserNameOK = false;
		Constant.AP_USER_PHOTO = 2;
		Constant.APUSERNAME = "";
		Constant.APIP = null;
		Constant.isNowJoin = false;
		Constant.isReceiveAndCloseTimerTask = false;
		Constant.isApReceiveAndCloseTimerTask = false;
		Constant.isApCreate = false;
	}

	/**
	 * 设置创建热点中的提示文字
	 */
	private void initSendText() {
		buding_send_tv.setText(resourceEx.getstring("buding_creating_ap"));
	}

	/**
	 * 关闭热点并打开wifi
	 */
	private void setWifiEnable() {
		// Runs in a background thread and is not awaited: the hotspot is turned off, then Wi-Fi is
		// turned on if it is off. initSendSocket starts scanning right away without waiting.
		new Thread(new Runnable() {
			@Override
			public void run() {
				apAdmin.setWifiApEnabled(false);
				if (!apAdmin.isWifiEnabled()) {
					apAdmin.openWifi();
				}
			}
		}).start();
	}

	/**
	 * Thresholds for repeated reports from the connect timer. The connect timer stops after 1 join
	 * report or 4 state-change reports. After 10 not-found reports the timeout dialog opens. Each
	 * counter is reset to its start value when it fires.
	 */
	private int connectApCount = 1;
	private int connectedApCount = 4;
	private int notfoundAp = 10;
	private Handler sendhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Mlog.e("搜索wifi", "返回:" + msg.what);
			switch (msg.what) {

			/* 收到wifi热点 */
			case Constant.MSG_SEND_AP_WIFI_SCAN_OK:
				// A scan result replaces the pager contents with the new network names.
				List<String> list_wifi = (List<String>) msg.obj;
				setSearchedWifi(list_wifi);
				break;
			/* 连接到wifi热点 */
			case Constant.MSG_SEND_AP_WIFI_CONNECTED:
				// This phone has joined the hotspot. It sends its own User as "ip_" plus JSON to
				// the hotspot's address, and sendListener turns the result into the next step.
				String ip = (String) msg.obj;
				User user = new User();
				user.ip = ip;
				user.name = MyApplication.getUserName();
				user.iconIndex = MyApplication.getUserPhoto();
				connectApCount--;
				Constant.APIP = apAdmin.getAPIP();
				socketBiz.doSendString(
						Constant.APIP,
						"ip_" + JsonUtil.getJson(user), sendListener);
				if (apAdmin != null && connectApCount <= 0) {
					apAdmin.stopConnectTimer();
					connectApCount = 1;
				}
				break;
			/* 未找到指定wifi热点 */
			case Constant.MSG_SEND_SCAN_WIFI_AP_NOT_FOUND:
				// Example: the tenth not-found report drops the counter from 1 to 0, stops the
				// connect timer, sets it back to 10 and opens the timeout dialog.
				notfoundAp--;
				if (apAdmin != null && notfoundAp <= 0) {
					Mlog.e("sendhandler", "未找到指定WIFI热点");
					apAdmin.stopConnectTimer();
					notfoundAp = 10;
					showJoinTimeOutDialog();
				}
				break;

			case Constant.MSG_SEND_SCAN_WIFI_AP_CANCEL:
				Constant.isGetUserNameOK = false;
				break;

			/* 如果连接上热点wifi */
			case Constant.MSG_SEND_AP_WIFI_CONNECTED_CHANGE_STATE:
				connectedApCount--;
				Mlog.e("sendhandler", connectedApCount
						+ " apAdmin" + (apAdmin == null));
				if (apAdmin != null && connectedApCount <= 0) {
					apAdmin.stopConnectTimer();
					connectedApCount = 4;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Handles the handshake, text animation and hotspot-created steps. Socket and timer threads
	 * send to it, so everything it does runs on the main thread.
	 */
	protected Handler receiveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_HANDLE_REVEIVE_IP:
				// 获取该IP消息，建立新的长连接。
				String ipJson = (String) msg.obj;
				// On the hotspot side only the first client's "ip_" is handled, which isReceiveIP
				// records, and the heartbeat server starts then. A non-hotspot phone gets here
				// when the hotspot's reply arrives, and shows it.
				if (Constant.isAP) {
					if (!Constant.isReceiveIP) {
						handleIpByAP(ipJson);
						Constant.isReceiveIP = true; // 接收到ip
						ServerManager.getInstance().startBreakServer(
								breakListener);
					}
				} else {
					// 接收IP然后显示
					handleIpByCustom(ipJson);
				}
				break;
			// An "ip_" send succeeded. On the hotspot this was the accept reply, so the transfer
			// panel is shown. On either side, anything already queued is sent now.
			case MSG_HANDLE_SEND_IP:
				if (activity != null && Constant.isAP) {
					Mlog.e("receiveHandler", "连接ok");
					connectOk();
					buding_homepage_send_rel.setVisibility(View.GONE);
				}
				if (!HandlerManager.getHandlerManager().getSendMsgs()
						.isEmpty()) {
					shareBiz.sendMsgs();
				}
				break;
			case MSG_HANDLER_CLOSECONNECT:
				closeConnection();
				break;
			case MSG_HANDLE_SEND_IP_FAIL:
				// Shown after the resends in sendListener have failed. Confirming restores the
				// network and returns to idle.
				connectFailDialog = new ActivityDialog(activity,
						getString(resourceEx
								.getstring("buding_request_connect_fail")));
				connectFailDialog.setTwoLinstener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						connectFailDialog.dismiss();
						Constant.isSendding = false;
						Constant.isApCreate = false;
						NetManager
								.recoverNetWorkDir(MyApplication.context);
						if (apAdmin != null) {
							apAdmin.stopScanTimer();
						}
						closeConnection();
					}
				});
				if (!connectFailDialog.isShowing()) {
					if (buding_homepage_normal_rel == null
							|| buding_homepage_normal_rel.getVisibility() == View.GONE)
						connectFailDialog.show();
				}
				break;
			case MSG_HANDLE_SEND_CHANGE_TEXT:

				String text = (String) msg.obj;

				// arg1 is the INDEX_SWITCH that was in force when the tick was made, and it picks
				// the label: the send panel's or the receive panel's.
				if (msg.arg1 == INDEX_SEND_TV2 || msg.arg1 == INDEX_SEND_TV1) {
					buding_send_tv.setText(text);
				} else if (msg.arg1 == INDEX_RECEIVE_TV
						|| msg.arg1 == INDEX_RECEIVE_TV2) {
					buding_main_home_receive_tv.setText(text);
				}
				break;
			case MSG_HANDLER_RECONNECT:
				Toast.makeText(activity,
						resourceEx.getstring("buding_retry_connect"),
						Toast.LENGTH_LONG).show();
				break;
			// Posted four seconds after the hotspot is enabled in initReviceSocket.
			case Constant.MSG_RECEIVE_CREATE_AP_OK:
				Mlog.e("receiveHandler", "接收到创建热点");
				while (!apAdmin.isWifiApEnabled() && Constant.isApCreate) {
					Mlog.e("receiveHandler", "未创建热点成功");
				}
				// When this phone is the hotspot, the animation switches to the "hotspot created"
				// text while it waits for a client.
				if (Constant.isAP) {
					Mlog.e("info", "是热点");
					if (timer == null) {
						timer = new Timer();
					}
					if (mTimerTask != null) {
						mTimerTask.cancel();
					}
					mTimerTask = new MyTimerTask();
					INDEX_SWITCH = INDEX_SEND_TV2;
					timer.schedule(mTimerTask, timer_time, timer_time);
				}
				Constant.isApCreate = false;

				break;
			}
		}
	};
	/**
	 * Which dot suffix comes next in MyTimerTask; it goes 1, 2, 3 and back to 1.
	 */
	private int point_index = 1;
	/**
	 * Chooses the text that MyTimerTask animates. Each flow sets it just before scheduling a new
	 * task.
	 */
	private int INDEX_SWITCH = 0;
	private final int INDEX_SEND_TV1 = 1;
	private final int INDEX_SEND_TV2 = 2;
	private final int INDEX_RECEIVE_TV = 3;
	private final int INDEX_RECEIVE_TV2 = 4;
	private Timer timer;
	/**
	 * Delay and period of the text animation, in milliseconds.
	 */
	private long timer_time = 300;
	MyTimerTask mTimerTask;

	/**
	 * 处理来自客户端发送过来的ip
	 * 
	 * @param ipJson
	 */
	private void handleIpByAP(String ipJson) {

		Mlog.e("处理客户端发过来的ip", "已接收到客户端ip" + ipJson);
		// ipJson is the "ip_" command without its prefix. A JSON that does not parse is only
		// logged.
		User user = JsonUtil.parseJson(ipJson);
		if (user == null) {
			Mlog.e("处理客户端发过来的ip", "解析的user为空");

		} else {
			// While one client is connected, a request from another address gets an "other phone
			// connected" command back. A request from the same address is treated as a new
			// request.
			if (Constant.isConnectedAP && !Constant.IP.equals(user.ip)) {
				// 已经有个A连接了，然后弹出拒绝的dialog
				Mlog.e("处理客户端发过来的ip", "handleIpByAP 已连接");
				socketBiz.doSendString(user.ip,
						CommandConstant.COMMAND_OTHER_PHONE_CONNECT,
						sendListener);
			} else {
				Mlog.e("处理客户端发过来的ip", "handleIpByAP 未连接");
				// Stores the client's address, name and icon for the dialog and for connectOk
				// before asking the user.
				Constant.IP = user.ip;

				Constant.APUSERNAME = user.name;
				Constant.AP_USER_PHOTO = user.iconIndex;
				Constant.isConnectedAP = true; // 已连接AP
				Mlog.e("处理客户端发过来的ip", "名字:" + Constant.APUSERNAME
						+ "图片索引:" + Constant.AP_USER_PHOTO);
				showRequestDialog(Constant.APUSERNAME);
			}
		}
	}

	private MyDialog requestDialog;

	private void showRequestDialog(String requestName) {
		Mlog.e(
				"send_user",
				"弹出请求连接的dialog");
		requestDialog = new MyDialog(activity, requestName
				+ getString(resourceEx.getstring("budign_request_connect")));

		// Accept answers with this phone's user JSON. Refuse answers "ip_refuse", and sendListener
		// closes the connection once that send completes.
		requestDialog.setYesLinstener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mlog.e(
						"send_user",
						"同意连接");
				requestDialog.dismiss();
				sendUserInfo();
			}
		});

		requestDialog.setNoLinstener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mlog.e(
						"send_user",
						"拒绝连接");
				sendErrorUserInfo();
				requestDialog.dismiss();

			}
		});

		if (!requestDialog.isShowing()) {
			if (buding_homepage_normal_rel == null
					|| buding_homepage_normal_rel.getVisibility() == View.GONE) {
				requestDialog.show();
			}
		}
	}

	/**
	 * 客户端发送用户信息
	 */
	private void sendUserInfo() {

		// The reply uses the same "ip_" prefix as the request, so the client's receiveListener
		// passes it to receiveHandler, and with isAP false it ends up in handleIpByCustom.
		User self = new User();
		self.name = MyApplication.getUserName();
		self.iconIndex = MyApplication.getUserPhoto();
		self.ip = apAdmin.getAPIP();
		Mlog.e("sendUserInfo", "名字:" + self.name + "图片索引:" + self.iconIndex);
		socketBiz.doSendString(Constant.IP, "ip_"
				+ JsonUtil.getJson(self), sendListener);
	}

	private void sendErrorUserInfo() {
		socketBiz.doSendString(Constant.IP, "ip_refuse",
				sendListener);
	}

	/**
	 * 发送ip的结果回调，失败时重连
	 */
	CommandSendListener sendListener = new CommandSendListener() {
		@Override
		public void sendCallBack(String cmd, boolean isSuccess) {
			// Results for "messages_" sends are ignored here. Only the handshake commands drive
			// the steps below.
			if (cmd.startsWith("messages_")) {
				return;
			} else if (cmd.startsWith("ip_")) {
				Mlog.e("send_user", "发送ip:" + cmd + ",结果:" + isSuccess);
				if (!cmd.equals("ip_refuse")) {
					if (isSuccess) {
						receiveHandler
								.sendEmptyMessage(MSG_HANDLE_SEND_IP);
					} else {
						// A failed "ip_" send restarts the string server and sends again, at most
						// twice. Example: the first failure moves the count from 0 to 1, the
						// second from 1 to 2, and the third shows the fail dialog and sets the
						// count back to 0.
						if (reconnect_count < 2) {
							Mlog.e("send_user", "关闭字符串相关的SocketServer");
							ServerManager
									.getInstance()
									.stopServer(ServerManager.SERVER_STRING);
							Mlog.e("send_user", "开启字符串相关的SocketServer");
							ServerManager.getInstance().startStringServer(
									receiveListener);
							socketBiz.doSendString(shareBiz.getIp(), cmd, this);
							reconnect_count++;
							Mlog.e("send_user", "重连+++" + reconnect_count);
							receiveHandler.sendEmptyMessage(MSG_HANDLER_RECONNECT);
						} else {
							receiveHandler
									.sendEmptyMessage(MSG_HANDLE_SEND_IP_FAIL);
							reconnect_count = 0;
						}
					}
				} else {
					// After "ip_refuse" has been sent, the refusing side closes whether or not the
					// send succeeded.
					receiveHandler
							.sendEmptyMessage(MSG_HANDLER_CLOSECONNECT);
				}
			}
		}

	};

	/**
	 * socket初始化接收方
	 */
	private void initReviceSocket() {
		// 字符串通道接收
		ServerManager.getInstance().startStringServer(receiveListener);
		// 本地开启接收消息服务器
		ServerManager.getInstance().startMsgServer(receiveListener);
		// 如果手机自己创建热点
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					apAdmin.setWifiApEnabled(MyApplication.getSSID(), true);
					Mlog.e("receiveHandler", "创建热点");
					// isAP is set right after the delayed message is queued, so it is already true
					// when the message is handled four seconds later.
					receiveHandler.sendEmptyMessageDelayed(Constant.MSG_RECEIVE_CREATE_AP_OK, 4000);
					Constant.isAP = true;
					Constant.isConnectedAP = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 字符串命令接收处理
	 */
	CommandReceiveListener receiveListener = new CommandReceiveListener() {
		// Runs on the server's thread. Work that needs views is posted to a handler, while
		// handleClose and the broadcasts run right here.
		@Override
		public void handleReceiveCmd(String cmd) {

			if (cmd.startsWith("command_")) {
				// 处理命令消息
				if (CommandConstant.COMMAND_CLOSE.equals(cmd)) {
					// 关闭项目
					handleClose();
				} else if (CommandConstant.COMMAND_OTHER_PHONE_CONNECT
						.equals(cmd)) {
					// 被其他手机连接了
					Mlog.e("receiveListener", "热点已经被其他手机连接");
					// This listener runs on the command server's thread: dialogs go to the main thread.
					receiveHandler.post(new Runnable() { public void run() { apConnectedFailDialog(); } });
				} else if (CommandConstant.COMMAND_CONTENT_NO_SPACE.equals(cmd)) {
					// 空间不足
					Intent intent = new Intent(
							"com_buding_action_data_tran_error");
					// "which" set to "send" makes SDcardFullReceiver pick the message for a
					// stopped send. All pending sends are cancelled before the broadcast.
					intent.putExtra("which", "send");
					HandlerManager.getHandlerManager().cancelSendAll();
					MyApplication.context.sendBroadcast(intent);
				} else if (CommandConstant.COMMAND_FILE_RECEIVE_ERROR
						.equals(cmd)) {
					mHandler.sendEmptyMessage(Constant.MSG_CONNECTION_ERROR);
				}
			} else if (cmd.startsWith("messages_")) {
				// 接收到文件传输的task对象
				String json = cmd
						.substring("messages_"
								.length());
				// A "messages_" command carries the peer's transfer task list as JSON after the
				// prefix. shareBiz parses it, and history is told to refresh.
				shareBiz.parseMsgsJson(json);
				Intent intent = new Intent("com_buding_action_refrash_history");
				activity.sendBroadcast(intent);
			} else if (cmd.startsWith("ip_")) {
				// 客户端连上AP之后发送的消息
				if (cmd.equals("ip_refuse")) {
					// 显示拒绝的对话框
					receiveHandler.post(new Runnable() { public void run() { showRefuseDialog(); } });
				} else {
					String ipJson = cmd
							.substring("ip_"
									.length());
					receiveHandler.obtainMessage(MSG_HANDLE_REVEIVE_IP,
							ipJson).sendToTarget();
				}

			} else if (cmd.startsWith("cancel_translate_")) {
				Mlog.e("MainHomeFragment", "接收取消队列的消息");
				// The command ends with the join date that identifies the item. Example:
				// "cancel_translate_1400000000000" gives the id 1400000000000.
				long joinDate = Long.parseLong(cmd.replace("cancel_translate_",
						""));
				// Goes through a copy of both queues, so removing matches from the real queues
				// does not disturb the loop. Each match is flagged as clicked and removed from
				// both queues, and a removal that throws is only logged.
				List<Messages> list_tran = new ArrayList<Messages>();
				list_tran.addAll(HandlerManager.getHandlerManager()
						.getSendMsgs());
				list_tran.addAll(HandlerManager.getHandlerManager()
						.getTempMsgs());
				for (Messages msg : list_tran) {
					if (msg.getJoinDate() == joinDate) {
						Mlog.e("MainHomeFragment", "移除:" + msg.getName());
						msg.setClick(true);
						try {
							HandlerManager.getHandlerManager().getSendMsgs()
									.remove(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							HandlerManager.getHandlerManager().getTempMsgs()
									.remove(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				handler.sendEmptyMessage(9999);
			}
		}
	};

	/**
	 * Teardown when the peer closes: cancel the queues, refresh history, then the hotspot phone
	 * restores its saved network and the client turns Wi-Fi off, and finally all servers stop and
	 * the connection flags clear.
	 */
	private void handleClose() {
		HandlerManager.getHandlerManager().cancelAll();
		Intent intent = new Intent("com_buding_action_refrash_history");
		MyApplication.context.sendBroadcast(intent);
		if (Constant.isAP) {
			recoverNetStatus();
		} else {
			closeNetStatus();
		}
		// 服务器整体管控
		ServerManager.getInstance().stopAllServer();
		Constant.isConnectedAP = false;
		Constant.isReceiveIP = false;

	}

	/**
	 * Public so other code can post to it. It handles restoring the network and closing the
	 * connection on the main thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLOSE_AP:
				recoverNetStatus();
				break;
			case MSG_CLOSE_CONNECTED_OK:
				break;
			case Constant.MSG_CONNECTION_ERROR:
				closeConnection();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 恢复开启服务器的之前的网络状态
	 */
	public void recoverNetStatus() {
		// The queues are cancelled at once. The hotspot is turned off and the saved network
		// restored in a background thread, which then reports MSG_CLOSE_AP_OK.
		HandlerManager.getHandlerManager().cancelAll();
		new Thread(new Runnable() {

			@Override
			public void run() {
				apManager.setWifiApEnabled(false);
				Constant.isAP = false;
				NetManager.recoverNetWorkDir(MyApplication.context);
				mHandler.sendEmptyMessage(MSG_CLOSE_AP_OK);
			}
		}).start();
	}

	/**
	 * 客户端关闭wifi
	 */
	public void closeNetStatus() {

		// Client-side teardown: clear the sending flag and the queues, then turn Wi-Fi off in a
		// background thread.
		Constant.isSendding = false;
		HandlerManager.getHandlerManager().cancelAll();
		new Thread(new Runnable() {
			@Override
			public void run() {
				apManager.closeWifi();
				mHandler.sendEmptyMessage(MSG_CLOSE_AP_OK);
			}
		}).start();

	}

	/**
	 * Shown when the hotspot refuses because another phone is already connected. It cannot be
	 * cancelled, and its one button stops scanning and tears the session down.
	 */
	public void apConnectedFailDialog() {
		myDialog = new MyDialog(activity,
				activity.getString(resourceEx
						.getstring("buding_exchange_connected_ap_fail")));
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setYesLinstener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (apAdmin != null) {
					apAdmin.stopScanTimer();
				}
				handleClose();
				myDialog.dismiss();
			}
		});

		myDialog.setCancelBtnGone();

		if (!myDialog.isShowing()) {
			if (buding_homepage_normal_rel == null
					|| buding_homepage_normal_rel.getVisibility() == View.GONE)
				myDialog.show();
		}
	}

	/**
	 * 处理服务端发过来的ip
	 * 
	 * @param content
	 */
	private void handleIpByCustom(String content) {

		Mlog.e("handleIpByCustom", "已接收到服务端ip" + content);
		// content is the hotspot's user JSON from its accept reply.
		User user = JsonUtil.parseJson(content);

		Constant.APUSERNAME = user.name;
		Constant.AP_USER_PHOTO = user.iconIndex;
		Mlog.e("handleIpByCustom", "名字:" + Constant.APUSERNAME
				+ "图片索引:" + Constant.AP_USER_PHOTO);
		Constant.isGetUserNameOK = false;
		Constant.isConnectedAP = true;
		// Scanning stops before connectOk switches the views over to the transfer panel.
		closeScanWifiAp();
		connectOk();
		// isConnectedAP was set just above, so this comes down to "not the hotspot". Only the
		// client starts the heartbeat.
		if (Constant.isConnectedAP && !Constant.isAP) {
			// 保持wifi一直连接
			sendBreak();
		}
	}

	/**
	 * 连接成功
	 */
	private void connectOk() {
		// The first time through, the transfer views are not inflated yet, so the null checks skip
		// them. The block further down creates them.
		if (mTimerTask != null) {
			Mlog.e("mTimerTask.cancel", "取消文字动画");
			mTimerTask.cancel();
		}
		if (buding_main_homepage_transfer_count_tv != null) {
			buding_main_homepage_transfer_count_tv.setVisibility(View.VISIBLE);
		}
		if (buding_main_homepage_transfer_notice_tv != null) {
			buding_main_homepage_transfer_notice_tv.setText(MyApplication.resourceExchange
					.getstring("buding_remainder"));
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		MainActivity.context.setRocketGone();
		if (buding_home_main_receive != null) {
			buding_home_main_receive.setVisibility(View.GONE);
		}
		initBottomConnect();
		// The transfer stub is inflated once and all its views are cached in fields. onClick,
		// setTransferView and playRaw depend on these fields.
		if (buding_home_main_transfer == null) {
			buding_home_main_transfer = (ViewStub) rootView
					.findViewById(resourceEx.getid("buding_home_main_transfer"));
			buding_home_main_transfer.inflate();

			buding_main_homepage_tra_rl = (RelativeLayout) rootView
					.findViewById(resourceEx
							.getid("buding_main_homepage_tra_rl"));
			buding_main_homepage_tra_rl.setOnClickListener(this);

			buding_main_homepage_transfer_img = (ImageView) rootView
					.findViewById(resourceEx
							.getid("buding_main_homepage_transfer_img"));
			buding_main_homepage_transfer_count_tv = (TextView) rootView
					.findViewById(resourceEx
							.getid("buding_main_homepage_transfer_count_tv"));
			buding_main_homepage_transfer_notice_tv = (TextView) rootView
					.findViewById(resourceEx
							.getid("buding_main_homepage_transfer_notice_tv"));
			buding_homepage_notransfer_lin = (LinearLayout) rootView
					.findViewById(resourceEx
							.getid("buding_homepage_notransfer_lin"));

			btn_backsort = (Button) rootView.findViewById(resourceEx
					.getid("buding_homepage_btn_backtosort"));
			btn_backsort.setOnClickListener(this);
			buding_homepage_transfer_lin = (RelativeLayout) rootView
					.findViewById(resourceEx
							.getid("buding_homepage_transfer_lin"));
			buding_homepage_transfer_lin.setVisibility(View.GONE);
			buding_homepage_transfer_lv = (ListView) rootView
					.findViewById(resourceEx.getid("buding_homepage_transfer_lv"));
			buding_homepage_transfer_view = (ImageButton) rootView
					.findViewById(resourceEx.getid("buding_homepage_transfer_view"));
			buding_homepage_transfer_view.setOnClickListener(this);

			buding_main_homepage_transfer_progress_tv = (TextView) rootView
					.findViewById(resourceEx
							.getid("buding_main_homepage_transfer_progress_tv"));
			buding_homepage_transfer_proBar = (ProgressBar) rootView
					.findViewById(resourceEx
							.getid("buding_homepage_transfer_proBar"));

		}

		// Every new connection starts from an empty transfer panel: count "0", size "0B/0B" and
		// the peer's name shown.
		buding_main_homepage_transfer_count_tv.setVisibility(View.VISIBLE);
		buding_main_homepage_transfer_count_tv.setText("0");
		buding_main_homepage_transfer_progress_tv.setText("0B/0B");
		buding_home_main_transfer.setVisibility(View.VISIBLE);
		buding_main_home_tv_state.setVisibility(View.GONE);
		buding_main_home_otherlin.setVisibility(View.VISIBLE);

		Mlog.e("connectOk", "头像索引:" + Constant.AP_USER_PHOTO);
		Mlog.e("connectOk", "对方名字:" + Constant.APUSERNAME);
		buding_main_otherusername.setText(Constant.APUSERNAME);
		// AP_USER_PHOTO indexes Constant.userIcon. An index that throws falls back to icon 1.
		try {
			buding_main_otherusericon
					.setImageResource(Constant.userIcon[Constant.AP_USER_PHOTO]);
		} catch (Exception e) {
			buding_main_otherusericon.setImageResource(Constant.userIcon[1]);
		}
		if (buding_homepage_transfer_proBar != null) {
			buding_homepage_transfer_proBar.setProgress(0);
		}
		// SEND_ONCLICK is set when the user asked to send before a connection existed. The stored
		// item, or else the selection, is sent now, and the flag is cleared.
		if (Constant.SEND_ONCLICK) {
			if (info != null) {
				sendOneData(info);
			} else {
				sendMyData();
			}
			Constant.SEND_ONCLICK = false;
		}
	}

	/**
	 * Starts the heartbeat from the client to the peer; breakListener receives the responses.
	 */
	private void sendBreak() {
		if (Constant.isConnectedAP) {
			String ip = shareBiz.getIp();
			socketBiz.doSendBreak(ip, breakListener);
		}
	}

	private ShareBiz shareBiz;

	// 关闭连接对话框
	private void showCloseConnDialog() {
		// The dialog is built once and reused, and confirming closes the connection.
		if (closeConnDialog == null) {
			closeConnDialog = new MyDialog(activity, getString(resourceEx
					.getstring("buding_close_conn_msg")));
			closeConnDialog.setYesLinstener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeConnection();
				}
			});
		}
		if (!closeConnDialog.isShowing()) {
			if (buding_homepage_normal_rel == null
					|| buding_homepage_normal_rel.getVisibility() == View.GONE)
				closeConnDialog.show();
		}
	}

	/**
	 * Returns the screen to idle from any state. closeConnOpration runs first, so the close
	 * command goes out while isConnectedAP is still true.
	 */
	private void closeConnection() {
		MainActivity.context.setRocketGone();
		if (mTimerTask != null) {
			Mlog.e("mTimerTask.cancel", "取消文字动画");
			mTimerTask.cancel();
		}
		Mlog.e("closeConnection", "关闭连接");
		closeConnOpration();
		if (closeConnDialog != null && closeConnDialog.isShowing()) {
			closeConnDialog.dismiss();
		}
		if (buding_home_main_receive != null) {
			buding_home_main_receive.setVisibility(View.GONE);
		}
		if (buding_main_bottom_rel != null) {
			buding_main_bottom_rel.setVisibility(View.GONE);
		}
		if (buding_main_home_tv_state != null) {
			buding_main_home_tv_state.setVisibility(View.VISIBLE);
		}

		if (buding_main_home_otherlin != null) {
			buding_main_home_otherlin.setVisibility(View.GONE);
		}
		if (buding_homepage_send_rel != null) {
			buding_homepage_send_rel.setVisibility(View.GONE);
		}
		if (buding_homepage_normal_rel != null) {
			buding_homepage_normal_rel.setVisibility(View.VISIBLE);
		}
		if (buding_home_main_transfer != null) {
			buding_home_main_transfer.setVisibility(View.GONE);
		}
		// Tells other screens that sending has ended.
		getActivity().sendBroadcast(new Intent("com_buding_action_data_send_finished"));
	}

	/**
	 * 关闭连接
	 */
	public void closeConnOpration() {
		MainActivity.context.setRocketGone();
		Mlog.e("info", "关闭连接");
		// 尝试着发送关闭命令
		if (Constant.isConnectedAP) {
			String ip = biz.getIp();
			socketBiz.doSendString(ip,
					CommandConstant.COMMAND_CLOSE, null);
		}
		// 恢复网络状态
		if (Constant.isAP) {
			// isAP is cleared before the network is restored, so a second call does not restore it
			// again.
			Mlog.e("info", "设置不是热点");
			Constant.isAP = false;
			recoverNetStatus();
		}
		ServerManager.getInstance().stopAllServer();
		Constant.isConnectedAP = false;
		Constant.isReceiveIP = false;
		Constant.isSendFlag = false;
		// Tells other code, through these flags, to stop its receive timer tasks.
		Constant.isApReceiveAndCloseTimerTask = true;
		Constant.isReceiveAndCloseTimerTask = true;
		// Clears the sort page's selection and cancels all queued transfers, so a new session
		// starts empty.
		SortHomeFragment.sortHomeFragment.cache.clearSendCache();
		HandlerManager.getHandlerManager().cancelAll();
	}

	private void initSendSocket() {
		// From here on, scan and join results go to sendhandler.
		apAdmin = new WifiApAdmin(activity, sendhandler);
		// 打开扫描wifi
		apAdmin.scanWifi(500);// 半秒的扫描时间间隔

		// 字符串通道接收
		ServerManager.getInstance().startStringServer(receiveListener);
		// 本地开启接收消息服务器
		ServerManager.getInstance().startMsgServer(receiveListener);
	}

	/**
	 * 关闭连接超时引发的dialog
	 */
	public void showJoinTimeOutDialog() {
		// The dialog is built once. Confirming closes it and, one second later, returns to idle.
		// The check on buding_main_home_btn_stop makes sure the receive views exist before
		// stopconnection touches them.
		Constant.isSendding = false;
		if (joinFailDialog == null) {
			joinFailDialog = new MyDialog(activity, getString(resourceEx
					.getstring("buding_exchange_ap_close")));
			joinFailDialog.setYesLinstener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					receiveHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (buding_main_home_btn_stop != null) {
								stopconnection();
							}
						}
					}, 1000);
					joinFailDialog.cancel();
				}
			});
		}
		if (!joinFailDialog.isShowing()) {
			if (buding_homepage_normal_rel == null
					|| buding_homepage_normal_rel.getVisibility() == View.GONE) {
				joinFailDialog.show();
			}
		}
	}

	/**
	 * 发送数据
	 */
	public void sendData() {
		// Builds the queue from the current selection, enters the send panel (hotspot creation),
		// then starts sending.
		if (biz == null) {
			biz = new ShareBiz();
		}
		biz.createSendMsgs(SortHomeFragment.sortHomeFragment.cache.sendNames,
				SortHomeFragment.sortHomeFragment.cache.sendPaths);
		doSend();
		biz.sendMsgs();
	}

	/**
	 * 发送选中的数据
	 * 
	 */
	public void sendMyData() {
		// With no connection yet, the send is marked pending for connectOk, the connect dialog
		// opens, and the queue is built while the selection is cleared.
		if (!Constant.isConnectedAP) {
			Constant.SEND_ONCLICK = true;
			DialogUtil.ShowConnectDialog(activity);
			biz.createSendMsgs(
					SortHomeFragment.sortHomeFragment.cache.sendNames,
					SortHomeFragment.sortHomeFragment.cache.sendPaths);
			SortHomeFragment.sortHomeFragment.selectDataCancel();
		} else {
			List<Messages> list_send = new ArrayList<Messages>();
			list_send.addAll(HandlerManager.getHandlerManager().getSendMsgs());

			// While connected, a new batch starts only when the pending queue is empty. Otherwise
			// a "please wait" dialog appears.
			if (list_send.size() == 0) {
				// 切换到发现页面
				MainActivity.context.tabHost
						.setCurrentTab(MainActivity.INDEX_HOME_PHONE);
				// 初始化
				if (SortHomeFragment.sortHomeFragment != null) {
					biz.createSendMsgs(
							SortHomeFragment.sortHomeFragment.cache.sendNames,
							SortHomeFragment.sortHomeFragment.cache.sendPaths);
					SortHomeFragment.sortHomeFragment.selectDataCancel();
					biz.sendMsgs();
				}
			} else {
				new ActivityDialog(
						activity,
						getResources().getString(
								resourceEx.getstring("buding_send_for_wait")))
						.show();
			}
		}
	}

	/**
	 * 发送唯一的数据
	 * 
	 * @param baseInfo
	 */
	public void sendOneData(BaseInfo baseInfo) {
		// Same rules as sendMyData, but the sort page's cache is replaced by this single item
		// before the queue is built.
		if (!Constant.isConnectedAP) {
			Constant.SEND_ONCLICK = true;
			DialogUtil.ShowConnectDialog(activity);
		} else {
			List<Messages> list_send = new ArrayList<Messages>();
			list_send.addAll(HandlerManager.getHandlerManager().getSendMsgs());

			if (list_send.size() == 0) {
				// 切换到发现页面
				MainActivity.context.tabHost
						.setCurrentTab(MainActivity.INDEX_HOME_PHONE);
				// 初始化
				SortHomeFragment sortHomeFragment = SortHomeFragment.sortHomeFragment;
				if (sortHomeFragment != null) {
					sortHomeFragment.cache.sendNames.clear();
					sortHomeFragment.cache.sendPaths.clear();
					sortHomeFragment.cache.sendNames.add(baseInfo.getFullName());
					sortHomeFragment.cache.sendPaths.add(baseInfo.getPath());
					biz.createSendMsgs(sortHomeFragment.cache.sendNames,
							sortHomeFragment.cache.sendPaths);
					SortHomeFragment.sortHomeFragment.selectDataCancel();
					biz.sendMsgs();
				}
			} else {
				new ActivityDialog(
						activity,
						getResources().getString(
								resourceEx.getstring("buding_send_for_wait")))
						.show();
			}
		}
	}

	/**
	 * 设置传输列表,否则无法按顺序显示
	 */
	public void SetTransferData() {
		// Pending queue first, then temp, then sorted by date from newest to oldest.
		list_msg.clear();
		list_msg.addAll(HandlerManager.getHandlerManager().getSendMsgs());
		list_msg.addAll(HandlerManager.getHandlerManager().getTempMsgs());
		Collections.sort(list_msg, new Sorter()); // 按日期从新到旧排序
	}

	/**
	 * 传输view设置
	 * 
	 * @param message
	 */
	public void setTransferView(Messages message) {

		// The icon follows the item type: music, video and picture get their own icons, and apps
		// or unknown types get the generic icon.
		String type = message.getType();
		// UI类型
		if (ExShareFileUtil.app.equals(type)) {
			buding_main_homepage_transfer_img
					.setImageResource(MyApplication.resourceExchange
							.getdrawable("buding_sort_unknow")); // 把值重新赋值给图像资源
		} else if (ExShareFileUtil.music.equals(type)) {
			buding_main_homepage_transfer_img
					.setImageResource(MyApplication.resourceExchange
							.getdrawable("buding_sort_music_item")); // 把值重新赋值给图像资源
		} else if (ExShareFileUtil.video.equals(type)) {
			buding_main_homepage_transfer_img
					.setImageResource(MyApplication.resourceExchange
							.getdrawable("buding_sort_video_item")); // 把值重新赋值给图像资源
		} else if (ExShareFileUtil.pic.equals(type)) {
			buding_main_homepage_transfer_img
					.setImageResource(MyApplication.resourceExchange
							.getdrawable("buding_sort_photo_item")); // 把值重新赋值给图像资源
		} else {
			buding_main_homepage_transfer_img
					.setImageResource(MyApplication.resourceExchange
							.getdrawable("buding_sort_unknow")); // 把值重新赋值给图像资源
		}

		SetTransferData();

		// 设置进度个数
		if (list_msg.size() - 1 >= 0) {
			// The shown count leaves out the item in progress. Example: 3 items in the list show
			// "2", and an empty list shows "0".
			buding_main_homepage_transfer_count_tv.setText(list_msg.size() - 1
					+ "");
		} else {
			buding_main_homepage_transfer_count_tv.setText("0");
		}

		// 设置进度内容
		long currentSize = message.getCurrSize();
		long total = message.getSize();
		// Sizes are shown only for status 1 or 2. Any other status shows a zero size.
		if (message.getMsgStatus() == 1
				|| message.getMsgStatus() == 2) {
			buding_main_homepage_transfer_progress_tv.setText(Formatter
					.formatFileSize(activity, currentSize)
					+ "/"
					+ Formatter.formatFileSize(activity, total));
		} else {
			buding_main_homepage_transfer_progress_tv.setText("0.0B/0.0B");
		}
		// 设置进度条
		buding_homepage_transfer_proBar.setMax(100);
		// Example: 512 KB done of 2048 KB gives 0.25 * 100 = 25. With both sizes 0, the float
		// division gives NaN, which casts to 0.
		int percent = (int) ((currentSize * 1.0f / total) * 100f);
		// Status 0 clears the bar. If no items are left, the transfer is finished: the sending
		// flag clears and the completion sound plays.
		if (message.getMsgStatus() == 0) {
			buding_homepage_transfer_proBar.setProgress(0);
			if (list_msg.size() == 0) {
				Constant.isSendding = false;
				playRaw();
			}
		} else {
			Intent broadIntent = new Intent("com_buding_action_data_sendding");
			getActivity().sendBroadcast(broadIntent);
			buding_homepage_transfer_proBar.setProgress(percent);
			// At 100% the "finished" and "flow changed" broadcasts go out, and the completion
			// sound plays only once both queues are empty.
			if (percent == 100) {

				Intent bIntent = new Intent("com_buding_action_data_send_finished");
				getActivity().sendBroadcast(bIntent);

				// 文件传输完成后，全部传完时播放提示音
				if (list_msg.size() == 0) {

					Constant.isSendding = false;
					playRaw();
				}

				Intent intent_flow = new Intent("com_buding_action_flow_changed");
				getActivity().sendBroadcast(intent_flow);
			}
		}

		// 如果没有传输任务，显示无传输任务，否则显示传输任务

		if (list_msg.size() != 0) {
			// The empty-state block and the transfer block are never shown together. When the list
			// empties, it is also collapsed and its toggle icon reset.
			buding_homepage_notransfer_lin.setVisibility(View.GONE);
			buding_homepage_transfer_lin.setVisibility(View.VISIBLE);
		} else {
			buding_homepage_notransfer_lin.setVisibility(View.VISIBLE);
			buding_homepage_transfer_lin.setVisibility(View.GONE);
			buding_homepage_transfer_lv.setVisibility(View.GONE);
			buding_homepage_transfer_view.setBackgroundResource(resourceEx
					.getdrawable("buding_open_trans"));
		}
	}

	class Sorter implements Comparator<Messages> {
		@Override
		public int compare(Messages lhs, Messages rhs) {
			// A negative result puts rhs first, so later dates come first.
			return (int) (rhs.getDate() - lhs.getDate());
		}
	}

	/**
	 * Transfer progress for an item. It is handed to `handler` so the views change only on that
	 * handler's thread.
	 */
	@Override
	public void onChange(long aid, Messages value) {
		Message msg = handler.obtainMessage();
		msg.obj = value;
		msg.what = TRAANFERVIEW;
		handler.sendMessage(msg);
	}

	/**
	 * 显示断开连接的Dialog对话框
	 */
	private void showBreakEndDialog() {

		// Shown only while a peer is still connected. The break receiver calls this before
		// closeConnOpration clears isConnectedAP, and that order decides whether the dialog
		// appears. It is built once and reused.
		Constant.isSendding = false;
		if (Constant.isConnectedAP) {
			if (breakDialog == null) {
				breakDialog = new MyDialog(
						activity,
						getString(resourceEx
								.getstring("buding_exchange_bad_signel_ap")));

			}
			if (!breakDialog.isShowing()) {
				if (buding_homepage_normal_rel == null
						|| buding_homepage_normal_rel.getVisibility() == View.GONE)
					breakDialog.show();
			}
		}
	}

	/**
	 * 拒绝连接的dialog
	 */
	private void showRefuseDialog() {
		// The hotspot refused. Confirming resets the screen to idle.
		Constant.isSendding = false;
		RefuseDialog = new ActivityDialog(activity,
				activity.getString(resourceEx.getstring("budign_refuse_connect")));
		RefuseDialog.setTwoLinstener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeConnection();
				RefuseDialog.dismiss();
			}
		});
		if (!RefuseDialog.isShowing()) {
			if (buding_homepage_normal_rel == null
					|| buding_homepage_normal_rel.getVisibility() == View.GONE)
				RefuseDialog.show();
		}
	}

	/**
	 * 显示提示信息的dialog
	 * 
	 * @param msg
	 */
	private void showDialog(String msg) {
		// Plain message dialog whose single button only closes it. It is used for the out-of-space
		// broadcast.
		final MyDialog noFreeDialog = new MyDialog(activity, msg);
		noFreeDialog.setYesLinstener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noFreeDialog.dismiss();
			}
		});
		noFreeDialog.show();
	}

	/**
	 * 结束扫描wifi热点的操作
	 */
	private void closeScanWifiAp() {
		// Only stops the periodic scan; the servers and the connection are not touched.
		if (apAdmin != null) {
			apAdmin.stopScanTimer();
		}
	}

	/** 动态注册广播接收器 */
	class ShareFileViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A profile change refreshes this phone's icon and name in the peer bar, but only if
			// that bar was built. If loading the icon throws, the default icon 1 is used.
			if (intent.getAction().equals("com_buding_action_username_changed")) {
				try {
					if (buding_main_myusericon != null) {
						Bitmap bmp = FileUtil.getUserBmp(activity);
						buding_main_myusericon.setImageBitmap(bmp);
					}
				} catch (Exception e) {
					if (buding_main_myusericon != null) {
						buding_main_myusericon
								.setImageResource(Constant.userIcon[1]);
					}
				}
				if (buding_main_myusername != null)
				buding_main_myusername.setText(MyApplication.getUserName());
			} else if (intent.getAction().equals("com_buding_action_break_status")) {
				showBreakEndDialog();
				closeConnOpration();
			}
		}
	}

	/**
	 * Runs on the Timer thread, so it only builds the text and sends it to receiveHandler. Each
	 * tick adds a changing dot suffix: "..", then "...", then ".", and round again.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			String text = null;
			if (INDEX_SWITCH == INDEX_SEND_TV2) {
				text = activity.getResources().getString(
						resourceEx.getstring("buding_create_ap_ok"));
			} else if (INDEX_SWITCH == INDEX_SEND_TV1) {
				text = activity.getResources().getString(
						resourceEx.getstring("buding_creating_ap"));
			} else if (INDEX_SWITCH == INDEX_RECEIVE_TV) {
				text = activity.getResources().getString(
						resourceEx.getstring("buding_conntct_ap"));
			} else if (INDEX_SWITCH == INDEX_RECEIVE_TV2) {
				text = activity.getResources().getString(
						resourceEx.getstring("buding_search_friends"));
			}

			if (point_index == 1) {
				point_index++;
				text = text + "..";
			} else if (point_index == 2) {
				point_index++;
				text = text + "...";
			} else if (point_index == 3) {
				point_index = 1;
				text = text + ".";
			}

			Message msg = receiveHandler.obtainMessage();
			msg.obj = text;
			// arg1 carries the text choice, so receiveHandler knows which panel's label to update.
			msg.arg1 = INDEX_SWITCH;
			msg.what = MSG_HANDLE_SEND_CHANGE_TEXT;
			receiveHandler.sendMessage(msg);
		}
	}

	/**
	 * 内存不足
	 * 
	 */
	class SDcardFullReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Mlog.i("sdcard", "HistoryActivity已收到存储不足广播");
			String which = intent.getStringExtra("which");
			String msg = null;
			// "send" means the sending side was stopped because the peer had no space. Any other
			// value, including a missing extra, gets the general out-of-storage text.
			if ("send".equals(which)) {
				// 发送时候停止下来
				msg = activity.getString(resourceEx
						.getstring("buding_run_out_of_memory1"));
			} else {
				msg = activity.getString(resourceEx
						.getstring("buding_run_out_of_memory"));
			}
			showDialog(msg);
		}

	}

	/**
	 * Marks the transfer as done in the panel, then plays the bundled completion sound. The player
	 * is reset first so the same instance can load the file again.
	 */
	private void playRaw() {

		buding_main_homepage_transfer_count_tv.setVisibility(View.GONE);
		buding_main_homepage_transfer_notice_tv
				.setText(MyApplication.resourceExchange
						.getstring("buding_transferOk"));
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
		try {
			AssetFileDescriptor fileDescriptor = MainActivity.context
					.getAssets().openFd("media/buding_complete.mp3");
			// Reads the asset through its file descriptor, offset and length, since an asset is
			// stored inside the APK. An IOException is only logged.
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Playback starts in the prepared callback and is stopped when the sound completes.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
			}
		});

	}
}
