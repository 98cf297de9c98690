/*
 * Builds the "mine" settings screen: the user's name and avatar, storage used against total with a
 * percentage bar, and the total flow saved from MessageBiz. Clicks on the registered rows start
 * other activities or dialogs. A version check reports back through UpdateListener and mHandler,
 * with a 30-second timeout thread. A FlowReceiver registered on the host activity refreshes the
 * flow text whenever the flow-changed broadcast arrives. onCreateView must set sp and biz before
 * init runs, because init reads both.
 */
package com.example.xender.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xender.activity.FeedbackActivity;
import com.example.xender.activity.MainActivity;
import com.example.xender.activity.MainSettingActivity;
import com.example.xender.activity.NewUserGuideActivity;
import com.example.xender.activity.OptionsActivity;
import com.example.xender.activity.SetInformationActivity;
import com.example.xender.activity.TrafficStatActivity;
import com.example.xender.activity.UserOptions;
import com.example.xender.activity.base.BaseFragment;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.db.MessageBiz;
import com.example.xender.dialog.GuideDialog;
import com.example.xender.dialog.ShareDialog;
import com.example.xender.exchange.activity.SharePhoneActivity;
import com.example.xender.update.UpdateDialog;
import com.example.xender.update.UpdateInfo;
import com.example.xender.update.UpdateManager;
import com.example.xender.utils.Constant;
import com.example.xender.utils.ImageHelper;
import com.example.xender.utils.Mlog;

public class SettingHomeFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Set in onAttach and used afterwards for intents, size formatting, dialogs and the content
	 * resolver, so it is only valid while the fragment is attached.
	 */
	private Activity activity;
	private View mainView;
	private TextView tv_memory;   //显示占用的内存
	private TextView tv_phonetype;   //显示用户名称
	private LinearLayout linear_info;   //个人信息点击跳转的
	private LinearLayout linear_userset;   //未初始化
	private LinearLayout linear_backup;    //未初始化
	private LinearLayout linear_check_verison;   // 点开检查更新
	private LinearLayout linear_advice;     // 点开意见反馈
	private LinearLayout linear_about;        //关于界面
	private LinearLayout linear_count;        //点开流量统计界面
	private LinearLayout linear_new_guide;    //使用指南
	private LinearLayout linear_share_friend;  //分享
	private LinearLayout linear_options;   //选项
	private LinearLayout linear_onekey;   //一键分享
	private ProgressBar bar;   //显示占用空间的进度条
	private ProgressDialog dialog;   //点击检查更新出来的转圈圈那个
	private TextView tv_version;   //显示版本
	private ImageView btn_face;    //显示手机的头像
	/**
	 * Request code for startActivityForResult on MainSettingActivity.mainSettingActivity, so the
	 * result is delivered to that activity rather than to this fragment.
	 */
	public static final int USER_SETTING_RESULT = 20;
	private SharedPreferences sp;
	private String path;
	private MessageBiz biz=null;
	private TextView buding_settting_tv_flowsize;   //显示节省的流量
	private FlowReceiver receiver;

	@Override
	public void onAttach(Activity activity) {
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
		// Layout and view ids are resolved by name through MyApplication.resourceExchange, and the
		// view is inflated without a parent.
		mainView = inflater.inflate(MyApplication.resourceExchange.getlayout("buding_newfragment_mine"), null);
		// The "userInformation" file supplies the "userPto" avatar URI string that both init and
		// setSource read.
		sp=getActivity().getSharedPreferences("userInformation", Context.MODE_PRIVATE);
		biz=new MessageBiz(MainActivity.context);
		// Order matters: init reads sp and, through changeTotalFlow, uses biz, so both are
		// assigned above it.
		init(mainView);
		initReceiver();
		return mainView;
	}

	/**
	 * Listens for "com_buding_action_flow_changed" on the host activity. The one receiver is
	 * registered with the first view and undone in onDestroy; a view made again keeps it.
	 */
	private void initReceiver() {
		if (receiver != null) {
			return;
		}
		receiver=new FlowReceiver();
		 IntentFilter filter = new IntentFilter("com_buding_action_flow_changed");
		 getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the one registration made by initReceiver.
		getActivity().unregisterReceiver(receiver);
	}
	/**
	 * Looks up the views, registers clicks for six rows, and fills in the avatar, name, storage
	 * figures and saved flow.
	 */
	private void init(View mainView) {
		linear_info = (LinearLayout) mainView.findViewById(MyApplication.resourceExchange.getid("buding_setting_layout_phonename"));
		btn_face = (ImageView) mainView
				.findViewById(MyApplication.resourceExchange.getid("buding_setting_btn_face"));
		// 如果在个人信息中设置了头像直接显示处理
		path = sp.getString("userPto", null);
		Bitmap bm;
		if (path != null) {
			// A stored "userPto" string is parsed as a content URI. If loading fails,
			// getBitmapFromUri returns null and that null goes on to toRoundCorner.
			bm = getBitmapFromUri(Uri.parse(path));
		} else {
			path = sp.getString("userPto", null);
			if (path == null) {// 默认
				// With no stored avatar, the built-in icon is picked from Constant.userIcon using
				// the index from MyApplication.getUserPhoto().
				bm= BitmapFactory.decodeResource(getResources(),
						Constant.userIcon[MyApplication.getUserPhoto()]);

			} else {// 显示上次设置图片
				bm = getBitmapFromUri(Uri.parse(path));
			}
		}
		btn_face.setImageBitmap(ImageHelper.toRoundCorner(bm,20));
		// 流量统计
		linear_count = (LinearLayout) mainView
				.findViewById(MyApplication.resourceExchange.getid("buding_setting_layout_stat"));
		// 使用指南
		linear_new_guide=(LinearLayout) mainView.findViewById(MyApplication.resourceExchange.getid("buding_setting_layout_guide"));
		
		// 分享
		linear_share_friend = (LinearLayout) mainView
				.findViewById(MyApplication.resourceExchange.getid("buding_setting_layout_addfriend"));

		linear_options = (LinearLayout) mainView
				.findViewById(MyApplication.resourceExchange.getid("buding_setting_layout_option"));
		linear_onekey = (LinearLayout) mainView
				.findViewById(MyApplication.resourceExchange.getid("buding_setting_onekey"));

		// Only these six rows get this fragment as listener, so onClick compares the clicked view
		// against these fields.
		linear_count.setOnClickListener(this);
		linear_new_guide.setOnClickListener(this);
		linear_share_friend.setOnClickListener(this);
		linear_options.setOnClickListener(this);
		linear_onekey.setOnClickListener(this);
		linear_info.setOnClickListener(this);

		tv_phonetype = (TextView) mainView
				.findViewById(MyApplication.resourceExchange.getid("buding_setting_tv_phonetype"));
		
		tv_phonetype.setText(MyApplication.getUserName());
		
		bar = (ProgressBar) mainView
				.findViewById(MyApplication.resourceExchange.getid("buding_setting_proBar"));
		tv_memory = (TextView) mainView
				.findViewById(MyApplication.resourceExchange.getid("buding_setting_tv_memory"));
		long availSize = MyApplication.getSDAvailableSize();
		long totalSize = MyApplication.getSDTotalSize();
		String first=getResources().getString(MyApplication.resourceExchange.getstring("buding_setting_tv_memory_1"));
		// The format string takes two arguments, used space first and then total space, each
		// formatted as a readable size.
		tv_memory.setText(String.format(first, Formatter
				.formatFileSize(activity, totalSize - availSize), Formatter
				.formatFileSize(activity, totalSize)));
		bar.setMax(100);
		// Percent used is computed in long arithmetic, multiplying before dividing so precision is
		// kept. Example: total 16 GB and available 4 GB gives 12 GB used, and 12*100/16 = 75.
		// totalSize must be nonzero, since long division by zero throws ArithmeticException.
		bar.setProgress((int) ((totalSize - availSize) * 100 / totalSize));
		
		buding_settting_tv_flowsize= (TextView) mainView
				.findViewById(MyApplication.resourceExchange.getid("buding_settting_tv_flowsize"));
		changeTotalFlow();
	}
	//从Uri读取图片，失败时返回null
	public Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media
					.getBitmap(activity.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 取得版本号
	private void setVersion() {
		PackageManager manager = getActivity().getPackageManager();
		PackageInfo info;
		try {
			info = manager
					.getPackageInfo(getActivity().getPackageName(), 0);
			String appVersion = info.versionName;
			tv_version.setText("v" + appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch matches the clicked view by equals against a stored row and starts the
		// matching screen or dialog.
		if (v.equals(linear_count)) { // 流量统计
			Intent intent = new Intent(activity, TrafficStatActivity.class);
			activity.startActivity(intent);
		} else if (v.equals(linear_info)) { // 个人信息
			// Started through the static MainSettingActivity instance with USER_SETTING_RESULT, so
			// the edited profile result comes back to that activity.
			Intent intent = new Intent(MainSettingActivity.mainSettingActivity,
					SetInformationActivity.class);
			MainSettingActivity.mainSettingActivity.startActivityForResult(
					intent, USER_SETTING_RESULT);
		} else if(v.equals(linear_new_guide))//使用指南
		{
			Intent intent=new Intent(getActivity(),NewUserGuideActivity.class);
			getActivity().startActivity(intent);
		}
		else if (v.equals(linear_share_friend)) { // 分享
			// The local dialog shadows the ProgressDialog field, so showing the share dialog
			// leaves the field unchanged.
			ShareDialog dialog = new ShareDialog(activity);
			dialog.show();
		}
		 else if(v.equals(linear_userset)){//设置
		 Intent intent = new
		 Intent(MainSettingActivity.mainSettingActivity,OptionsActivity.class);
		 MainSettingActivity.mainSettingActivity.startActivityForResult(intent,
		 USER_SETTING_RESULT);
		 }
		else if (v.equals(linear_backup)) {// 备份
			Toast.makeText(activity, activity.getResources().getString(MyApplication.resourceExchange.getstring("buding_action_null")), Toast.LENGTH_SHORT)
					.show();
		} else if (v.equals(linear_check_verison)) { // 检查版本更新
			UpdateManager.getInstance(activity).start(activity,
					updateListener);
			dialog = ProgressDialog.show(activity,
					// 标题
					activity.getString(MyApplication.resourceExchange.getstring("buding_check_update_notic")),
					// 信息
					activity.getString(MyApplication.resourceExchange.getstring("buding_check_update_msg")), true, false);
			dialog.setCancelable(true);
			if (dialog.isShowing()) { // 判断是否显示
				// 30秒后仍在显示则提示超时
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(30000);
							if (dialog.isShowing()) {
								mHandler.sendEmptyMessage(SHOW_EXCEPTION);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} else if (v.equals(linear_advice)) { // 意见反馈
			Intent intent = new Intent(activity, FeedbackActivity.class);
			activity.startActivity(intent);
		} else if (v.equals(linear_about)) { // 关于
			GuideDialog aboutDialog = new GuideDialog(activity,
					MyApplication.resourceExchange.getstyle("buding_Transparent"),
					MyApplication.resourceExchange.getlayout("buding_silding_about"), 1);
			aboutDialog.show();
		}else if(v.equals(linear_onekey)) //一键分享
		{
			Intent intent=new Intent(getActivity(),SharePhoneActivity.class);
			getActivity().startActivity(intent);
		}
		 else if(v.equals(linear_options)){//选项
			 Intent intent = new Intent(activity,UserOptions.class);
			 activity.startActivity(intent);
		 }

	}

	/**
	 * Message codes posted to mHandler, by updateListener (104 and 108) and by the timeout thread
	 * (105).
	 */
	private static final int CHECK_UPDATE_SUCCESS = 104;
	private static final int SHOW_EXCEPTION = 105;
	private static final int CHECK_UPDATE_NULL = 108;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the fragment. The
	 * listener and the timeout thread post here, and dialog work runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 判断进度条是否显示
			case CHECK_UPDATE_SUCCESS:
				// Dismisses the progress dialog if one exists, then shows an UpdateDialog built
				// from the UpdateInfo carried in msg.obj.
				if (dialog != null) {
					dialog.dismiss();
				}
				UpdateDialog updateDialog = new UpdateDialog(activity,
						(UpdateInfo) msg.obj);
				updateDialog.show();
				break;
			// Sent by the timeout thread when the progress dialog is still showing after 30
			// seconds. The dialog is closed and a connection-timeout message is shown.
			case SHOW_EXCEPTION:
				dialog.dismiss();// 停止进度条
				showErrorDialog(getResources().getString(
						MyApplication.resourceExchange.getstring("buding_setting_connection_timeout")));
				break;

			// Tells the user that no update is needed. The progress dialog was already dismissed
			// in updateListener.
			case CHECK_UPDATE_NULL:
				showErrorDialog(getResources().getString(
						MyApplication.resourceExchange.getstring("buding_setting_update_not_needed")));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 更新监听器
	public UpdateManager.UpdateListener updateListener = new UpdateManager.UpdateListener() {
		@Override
		public void updateResult(UpdateInfo updateInfo) {
			dialog.dismiss();
			if (updateInfo.getCode() == 0) {
				mHandler.sendEmptyMessage(CHECK_UPDATE_NULL);
			} else {
				switch (updateInfo.getUpdateType()) {
				case 0: 
					//已经是最新的版本
					mHandler.sendEmptyMessage(CHECK_UPDATE_NULL);
					// The "isAutoUpdate" key lives in its own file of the same name. It is only
					// rewritten when it is currently true, and commit writes it synchronously.
					SharedPreferences preferences=MyApplication.context.getSharedPreferences("isAutoUpdate", Context.MODE_PRIVATE);
					if(preferences.getBoolean("isAutoUpdate", false))
					{
						
						SharedPreferences.Editor editor=preferences.edit();
						editor.putBoolean("isAutoUpdate", false);
						editor.commit();
					}
					
					break;
				default:
					mHandler.obtainMessage(CHECK_UPDATE_SUCCESS, updateInfo)
							.sendToTarget();
					break;
				}
			}
		}
	};

	// 显示对话框
	private void showErrorDialog(String msg) {
		// Shows a one-button alert: the message is the title, with the pic_overtime icon and an OK
		// button that just dismisses it. Used for the timeout and the "no update needed" cases.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(MyApplication.resourceExchange.getdrawable("pic_overtime"));
		builder.setTitle(msg);
		builder.setPositiveButton(getResources().getString(
				MyApplication.resourceExchange.getstring("buding_ok")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The null check lets callers use this before onCreateView has created the name view.
	 */
	public void changeUserName() {
		if(tv_phonetype!=null){
			tv_phonetype.setText(MyApplication.getUserName());
		}
	}

	// 刷新用户名和头像
	public void setSource() {
		tv_phonetype.setText(MyApplication.getUserName());
		// 显示上次保存的头像
 		path = sp.getString("userPto", null);
		Bitmap bm;
		if (path != null) {
			bm = getBitmapFromUri(Uri.parse(path));
		} else {
			path = sp.getString("userPto", null);
			if (path == null) {// 默认
				bm=BitmapFactory.decodeResource(getResources(),
						Constant.userIcon[MyApplication.getUserPhoto()]);

			} else {// 显示上次设置图片
				bm = getBitmapFromUri(Uri.parse(path));
			}
		}
		btn_face.setImageBitmap(ImageHelper.toRoundCorner(bm,20));
	}
	/**
	 * 改变总流量
	 */
	public void changeTotalFlow()
	{
		// Formats biz.getTotalSize() into the "buding_save_mCount" string and wraps the result in
		// parentheses, re-reading the total on every call.
		buding_settting_tv_flowsize.setText("("+activity.getString(MyApplication.resourceExchange.getstring("buding_save_mCount"), biz.getTotalSize())+")");
	}
	
	/**
	 * Inner, non-static receiver, so it holds this fragment. It is registered without a Handler,
	 * so onReceive runs on the main thread and can update the view directly.
	 */
	class FlowReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			Mlog.e("FlowReceiver", "接收到节省流量改变的广播");
			changeTotalFlow();
			
		}
		
	}
	
}
