/*
 * Settings screen with rows for update checking, storage, feedback, about, and an app-lock switch.
 * The switch state comes from MyApplication.getUserLock(). Toggling it writes the opposite value
 * to Constant.LOCK_FLAG and persists it as "userLock" in the "userInformation" preferences. It
 * also swaps the password row between view_on and view_no. An update check starts UpdateManager,
 * shows a progress dialog and starts a 30-second watchdog; both the listener and the watchdog
 * report to mHandler through Constant message codes. onRestart rebuilds the views so the switch,
 * the row and the version reflect current values.
 */
package com.example.xender.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.dialog.GuideDialog;
import com.example.xender.update.UpdateDialog;
import com.example.xender.update.UpdateInfo;
import com.example.xender.update.UpdateManager;
import com.example.xender.utils.Constant;
import com.example.xender.utils.Mlog;

public class UserOptions extends Activity implements View.OnClickListener{
	
	public static final int USER_RESULT = 20;

	private Button back;
	private LinearLayout linear_check_verison;
	private LinearLayout linear_backup;
	private LinearLayout linear_advice;
	private LinearLayout linear_about;
	private Button btn_lock;
	private LinearLayout lt_lock;
	private RelativeLayout lt_modifi;

	private ProgressDialog dialog;
	private TextView tv_version; // 显示版本；
	/**
	 * The inflated root is kept so onRestart can rebind the same hierarchy.
	 */
	private View view;
	private SharedPreferences sp;
	private View view_on;
	private View view_no;
	private TextView tv_on;
	private TextView tv_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(MyApplication.resourceExchange.getlayout("buding_newfragment_setting"), null);
		setContentView(view);
		sp = getSharedPreferences("userInformation", MODE_PRIVATE);
		initView(view);
	}
	/**
	 * 初始化组件；
	 */
	private void initView(View view) {
		back = (Button) findViewById(MyApplication.resourceExchange.getid("buding_setting_btn_back"));
		back.setOnClickListener(this);
		linear_check_verison = (LinearLayout) view.findViewById(MyApplication.resourceExchange.getid("buding_setting_layout_update"));
		linear_backup = (LinearLayout) view
				.findViewById(MyApplication.resourceExchange.getid("buding_setting_layout_storage"));
		linear_advice = (LinearLayout) view
				.findViewById(MyApplication.resourceExchange.getid("buding_setting_layout_message"));
		linear_about = (LinearLayout) view
				.findViewById(MyApplication.resourceExchange.getid("buding_setting_layout_about"));

		linear_check_verison.setOnClickListener(this);
		linear_backup.setOnClickListener(this);
		linear_advice.setOnClickListener(this);
		linear_about.setOnClickListener(this);

		btn_lock = (Button) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_btn_lock"));
		// The switch image and row come from MyApplication.getUserLock(), which each toggle flips.
		btn_lock.setBackgroundResource(MyApplication.getUserLock() ? MyApplication.resourceExchange.getdrawable("buding_setting_open") : MyApplication.resourceExchange.getdrawable("buding_setting_close"));
		lt_lock = (LinearLayout) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_layout_lock"));
		lt_modifi = (RelativeLayout) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_layout_modifi"));
		// Both row variants are inflated fresh on each initView, and only one is attached under
		// lt_modifi at a time.
		view_on = getLayoutInflater().inflate(MyApplication.resourceExchange.getlayout("buding_setting_item_view_on"), null);
		view_on.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tv_on = (TextView) view_on.findViewById(MyApplication.resourceExchange.getid("buding_setting_options_tv_notice"));
		view_no = getLayoutInflater().inflate(MyApplication.resourceExchange.getlayout("buding_setting_item_view_no"), null);
		view_no.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tv_no = (TextView) view_no.findViewById(MyApplication.resourceExchange.getid("buding_setting_options_tv_notice"));
		// Codes 0 and 1 are the same codes onClick treats as "nopwd", so the row prompts the user
		// to set a password.
		if (MyApplication.checkPWD() == 1 || MyApplication.checkPWD() == 0) {
			Mlog.i("运行", "ok");
			tv_no.setHint(MyApplication.resourceExchange.getstring("buding_setpwd"));
			tv_on.setText(MyApplication.resourceExchange.getstring("buding_setpwd"));
		}
		// Clearing first keeps reruns from onRestart from stacking a second row beside the old
		// one.
		lt_modifi.removeAllViews();
		lt_modifi.addView(MyApplication.getUserLock() ? view_on : view_no);
		btn_lock.setOnClickListener(this);
		lt_lock.setOnClickListener(this);
		// The password row opens PassWordActivity only while the lock is on.
		if (MyApplication.getUserLock())
			lt_modifi.setOnClickListener(this);

		tv_version = (TextView) view.findViewById(MyApplication.resourceExchange.getid("buding_setting_tv_version"));
		setVersion();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initView(view);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(linear_backup)) {
			Toast.makeText(this, getResources().getString(MyApplication.resourceExchange.getstring("buding_action_null")), Toast.LENGTH_SHORT).show();
		}

		else if (v.equals(linear_check_verison)) {
			UpdateManager.getInstance(this).start(this, updateListener);
			// The dialog is indeterminate; setCancelable(true) then lets the back key close it.
			dialog = ProgressDialog.show(this,
					getString(MyApplication.resourceExchange.getstring("buding_check_update_notic")),
					getString(MyApplication.resourceExchange.getstring("buding_check_update_msg")), true, false);
			dialog.setCancelable(true);

			if (dialog.isShowing()) {
				// The watchdog sleeps 30,000 ms and reports a timeout only if the dialog is still
				// up. So a result that dismissed it in time, or a cancel, produces no timeout
				// message.
				new Thread() {
					public void run() {
						try {
							sleep(1000 * 30);
							if (dialog.isShowing()) {
								mHandler.sendEmptyMessage(Constant.MSG_SHOW_OVERTIME);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			
		}

		else if (v.equals(linear_advice)) {
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
		}

		else if (v.equals(linear_about)) {
			GuideDialog guideDialog = new GuideDialog(this, MyApplication.resourceExchange.getstyle("buding_Transparent"), MyApplication.resourceExchange.getlayout("buding_silding_about"), 1);
			guideDialog.show();
		}

		else if (v.equals(back)) {
			this.finish();
		}
		else if (v.equals(lt_lock)) {
			changeButtonBackground();
		} else if (v.equals(btn_lock)) {
			changeButtonBackground();
		} else if (v.equals(lt_modifi)) {
			// Codes 0 and 1 open PassWordActivity with "setting" = "nopwd", and codes 2 and 3 open
			// it with "pwd".
			Intent intent = null;
			switch (MyApplication.checkPWD()) {
			case 0:
				intent = new Intent(this, PassWordActivity.class);
				intent.putExtra("setting", "nopwd");
				break;
			case 1:
				intent = new Intent(this, PassWordActivity.class);
				intent.putExtra("setting", "nopwd");
				break;
			case 2:
				intent = new Intent(this, PassWordActivity.class);
				intent.putExtra("setting", "pwd");
				break;

			case 3:
				intent = new Intent(this, PassWordActivity.class);
				intent.putExtra("setting", "pwd");
				break;

			default:
				break;
			}
			startActivity(intent);
		}
	}

	/*
	 * 开关状态
	 */
	private void changeButtonBackground() {
		if (MyApplication.getUserLock()) {
			Constant.LOCK_FLAG = false;
			btn_lock.setBackgroundResource(MyApplication.resourceExchange.getdrawable("buding_setting_close"));
			lt_modifi.removeAllViews();
			lt_modifi.addView(view_no);
			// Removing the listener stops the disabled row from opening the password screen.
			lt_modifi.setOnClickListener(null);

		} else {
			Constant.LOCK_FLAG = true;
			btn_lock.setBackgroundResource(MyApplication.resourceExchange.getdrawable("buding_setting_open"));
			lt_modifi.removeAllViews();
			lt_modifi.addView(view_on);
			lt_modifi.setOnClickListener(this);
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("userLock", Constant.LOCK_FLAG);
		editor.commit();
	}
	
	/**
	 * 显示错误信息；
	 * @param msg
	 */
	private void showErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(MyApplication.resourceExchange.getdrawable("pic_overtime"));
		builder.setTitle(msg);
		builder.setPositiveButton(getResources().getString(MyApplication.resourceExchange.getstring("buding_ok")), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();	
	}

	/**
	 * 检查更新结果回调；
	 */
	public UpdateManager.UpdateListener updateListener = new UpdateManager.UpdateListener() {

		@Override
		public void updateResult(UpdateInfo updateInfo) {
			
			dialog.dismiss();
			if (updateInfo.getCode() == 0) {
				mHandler.sendEmptyMessage(Constant.MSG_SHOW_NO_NEEDED);	
			} 
			else if (updateInfo.getUpdateType() != 0) {
				//有可用的版本；
				mHandler.obtainMessage(Constant.MSG_SHOW_UPDATE_DIALOG, updateInfo).sendToTarget();
			}
			else {
				//没有可用版本；
				mHandler.sendEmptyMessage(Constant.MSG_SHOW_NO_NEEDED);
				
				SharedPreferences sp = MyApplication.context.getSharedPreferences("isAutoUpdate", 0);
				if (sp.getBoolean("isAutoUpdate", false)) {
					SharedPreferences.Editor e = sp.edit();
					e.putBoolean("isAutoUpdate", false);
					e.commit();
					
				}
			}
		}
	};
	
	/**
	 * Handles the three Constant codes: the update dialog with the UpdateInfo from msg.obj, the
	 * timeout error, and the no-update notice. Other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.MSG_SHOW_UPDATE_DIALOG:
				// The progress dialog is closed before the update dialog opens so the two never
				// overlap.
				if (dialog != null) {
					dialog.dismiss();
				}
				new UpdateDialog(UserOptions.this, (UpdateInfo) msg.obj).show();
				break;
			
			case Constant.MSG_SHOW_OVERTIME:
				dialog.dismiss();
				showErrorDialog(getResources().getString(MyApplication.resourceExchange.getstring("buding_setting_connection_timeout")));
				break;
			
			case Constant.MSG_SHOW_NO_NEEDED:
				showErrorDialog(getResources().getString(MyApplication.resourceExchange.getstring("buding_setting_update_not_needed")));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 显示版本；
	 */
	private void setVersion() {
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String appVersion = info.versionName; // 版本名
			tv_version.setText("v"+appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
}
