/*
 * Collects a four-digit password typed into the single field et_main and mirrors each character
 * into four display boxes. The "setting" extra picks the flow: "nopwd" asks for a new password
 * twice, "pwd" first checks the stored one and then asks for a new one twice, and any other value
 * or none checks the entry against the stored "userPWD" and opens MainActivity on a match. A
 * matching pair is committed to the "userInformation" preferences as "userPWD" with "userLock" set
 * true. Each change to et_main reaches checkPWD through MyThread's handler, and checkPWD requests
 * screen updates from the activity's handler with message codes 1 to 3.
 */
package com.example.xender.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.utils.Mlog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 四位密码的设置、修改与校验界面
 *
 */
public class PassWordActivity extends BaseActivity {
	private Button btn_back;
	private EditText et_main;
	private EditText et_pwd1;
	private EditText et_pwd2;
	private EditText et_pwd3;
	private EditText et_pwd4;
	private TextView tv_notice;
	private Handler handler;
	private MyThread mt;
	private EditText[] et_pwds;
	/**
	 * Static, so shared by every instance; onCreate resets pwd1 and pwd2 but not fpwd. pwd1 holds
	 * the first entry of a new password and pwd2 its confirmation.
	 */
	private static String pwd1;
	private static String pwd2;
	private static String fpwd;
	/**
	 * True after the first entry of a new password, so the next four characters are treated as the
	 * confirmation.
	 */
	private boolean confirming;
	private TextView tv_title;
	private TextView tv_top;
	/**
	 * True when the next four characters are the first entry of a new password; set from the start
	 * in "nopwd" mode and after the old password is verified in "pwd" mode.
	 */
	private boolean isset;
	private boolean running;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout("buding_setting_option_modifi"));
		pwd1 = null;
		pwd2 = null;
		confirming = false;
		isset = false;
		initView();
		// Shows the soft keyboard at start, since all input goes to et_main.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);	
	}

	private void initView() {
		running=true;
		et_main = (EditText) findViewById(MyApplication.resourceExchange.getid("buding_setting_et_mianpwd"));
		et_pwd1 = (EditText) findViewById(MyApplication.resourceExchange.getid("buding_setting_et_pwd1"));
		et_pwd2 = (EditText) findViewById(MyApplication.resourceExchange.getid("buding_setting_et_pwd2"));
		et_pwd3 = (EditText) findViewById(MyApplication.resourceExchange.getid("buding_setting_et_pwd3"));
		et_pwd4 = (EditText) findViewById(MyApplication.resourceExchange.getid("buding_setting_et_pwd4"));
		// Array order is digit position: et_pwds[0] shows the first typed character.
		et_pwds = new EditText[] { et_pwd1, et_pwd2, et_pwd3, et_pwd4 };
		btn_back = (Button) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_btn_pwdback"));
		tv_notice = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_setting_options_tv_notice"));
		tv_title = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_setting_tv_title"));
		tv_top = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_setting_pwd_title"));
		if ("pwd".equals(getIntent().getStringExtra("setting"))) {
			tv_top.setText(getResources().getString(
					MyApplication.resourceExchange.getstring("buding_pwd")));
		} else if ("nopwd".equals(getIntent().getStringExtra("setting"))) {
			isset = true;
			tv_top.setText(getResources().getString(
					MyApplication.resourceExchange.getstring("buding_setpwd")));
		}
		tv_title.setText(getResources().getString(MyApplication.resourceExchange.getstring("buding_setting_options_tv_input")));
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only et_main is watched; the four boxes are filled from it by tw.
		et_main.addTextChangedListener(tw);
		et_pwd1.clearFocus();
		et_pwd2.clearFocus();
		et_pwd3.clearFocus();
		et_pwd4.clearFocus();
		// Message codes: 1 clears every field, 2 clears the notice, 3 shows the wrong-password
		// notice and clears the fields.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					resetPWDView();
					break;
				case 2:
					tv_notice.setText("");
					break;
				case 3:
					showWrongPassword();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		mt = new MyThread();
		mt.start();
		
	}

	protected void showWrongPassword() {
		tv_notice.setVisibility(View.VISIBLE);
		tv_notice.setText(getResources().getString(
				MyApplication.resourceExchange.getstring("buding_setting_options_tv_notice")));
		resetPWDView();
	}

	private void openKeyboard() {
		final InputMethodManager imm = (InputMethodManager) PassWordActivity.this
				.getSystemService(INPUT_METHOD_SERVICE);
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				imm.showSoftInput(et_main, 0);
			}
		}, 1000);
	}
	private TextWatcher tw = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Copies the first four characters into the boxes and ignores the rest, e.g. typing
			// "12345" fills the boxes with 1, 2, 3 and 4.
			for (int i = 0; i < 4; i++) {
				if (s.length() > i) {
					et_pwds[i].setText(s.charAt(i)+"");
				} else {
					// An empty field returns here without a check, so clearing et_main in
					// resetPWDView does not start another check.
					if(s.length()==0){
						return;
					}
					et_pwds[i].setText("");
				}
			}
			running=true;
			// Hands the check to MyThread's handler, which runs check() later on the UI thread.
			mt.handler.sendEmptyMessage(1);
		}
	};
	class MyThread extends Thread {
		public MyThread() {
			
		}
		/**
		 * This handler is created while the MyThread object is constructed in initView on the UI
		 * thread, so it is bound to that thread's looper and check() runs there, not on the worker
		 * thread.
		 */
		public Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					check();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}};
		
		
		protected void check() {
			String pwd = et_pwd1.getText().toString() + et_pwd2.getText().toString()
					+ et_pwd3.getText().toString() + et_pwd4.getText().toString();
			// Only a full entry is checked; e.g. "12" leaves the boxes as 1, 2 and two empty ones,
			// length 2, so message 2 just clears the notice.
			if (pwd.trim().length() == 4) {
				checkPWD();
			} else {
				PassWordActivity.this.handler.sendEmptyMessage(2);
			}
		}
		@Override
		public void run() {
			// Sleeps in 2 s steps until onDestroy sets running to false. The loop itself does no
			// checking.
			while(running){
				try {
					sleep(2000);
					Mlog.i("工作线程在执行", "1");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
		
	}

	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String pwd = et_pwd1.getText().toString() + et_pwd2.getText().toString()
					+ et_pwd3.getText().toString() + et_pwd4.getText().toString();
			if (pwd.trim().length() == 4) {
				checkPWD();
			} else {
				if(!s.equals("")){
					tv_notice.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	
	/**
	 * Branch order matters: the unlock case is tested first, then confirming, then isset, and only
	 * then the old-password check of "pwd" mode.
	 */
	public void checkPWD() {
		String pwd = et_pwd1.getText().toString() + et_pwd2.getText().toString()
				+ et_pwd3.getText().toString() + et_pwd4.getText().toString();
		SharedPreferences sp=MyApplication.context.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
		if (!"pwd".equals(getIntent().getStringExtra("setting"))
				&& !"nopwd".equals(getIntent().getStringExtra(
						"setting"))) {
			String userpwd = sp.getString("userPWD", null);
			// With no stored password userpwd is null and never matches, so every entry is
			// reported as wrong.
			if (pwd.equals(userpwd)) {
				Intent intent = new Intent(this, MainActivity.class);
				finish();
				startActivity(intent);
			} else {
				handler.sendEmptyMessage(3);
			}
		} else if (confirming) {
			tv_notice.setVisibility(View.INVISIBLE);
			// Second entry: a match stores the password and turns the lock on. A mismatch clears
			// the boxes but keeps pwd1 and confirming, so only the confirmation is retyped.
			pwd2 = pwd;
			if (pwd2.equals(pwd1)) {
				Editor ed = sp.edit();
				ed.putString("userPWD", pwd2);
				ed.putBoolean("userLock", true);
				ed.commit();
				finish();
			} else {
				if(pwd2!=null&&!"".equals(pwd2)){
					tv_notice.setVisibility(View.VISIBLE);
					tv_notice.setText(getResources().getString(
							MyApplication.resourceExchange.getstring("buding_pwd_notice2")));
					handler.sendEmptyMessage(1);
				}
			}
		} else if (isset) {
			// First entry of a new password. confirming routes the next four digits to the confirmation
			// branch.
			confirming = true;
			pwd1 = pwd;
			tv_notice.setVisibility(View.INVISIBLE);
			tv_title.setText(getResources().getString(MyApplication.resourceExchange.getstring("buding_pwd_tv_title2")));
			// Clearing through the handler lets the confirmation start from empty boxes.
			handler.sendEmptyMessage(1);
		} else {
			// Old-password check of "pwd" mode; a match switches this screen to new-password entry
			// by setting isset, so the following entries take the isset branch and then the
			// confirming branch.
			fpwd = pwd;
			String userpwd = sp.getString("userPWD", null);
			if (fpwd.equals(userpwd)) {
				tv_title.setText(getResources().getString(
						MyApplication.resourceExchange.getstring("buding_newpwd")));
				resetPWDView();
				isset = true;
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Clears the boxes before et_main; the emptied et_main makes tw return early, and focus goes
	 * back to et_main for the next entry.
	 */
	private void resetPWDView() {
		Mlog.i("密码框清空", "ok");
		et_pwd1.setText(null);
		et_pwd2.setText(null);
		et_pwd3.setText(null);
		et_pwd4.setText(null);
		et_pwd1.clearFocus();
		et_pwd2.clearFocus();
		et_pwd3.clearFocus();
		et_pwd4.clearFocus();
		et_main.setText(null);
		et_main.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Ends MyThread's loop within about one 2-second sleep.
		running=false;
		super.onDestroy();
	}
}
