/*
 * Asks for a four-digit lock code twice, checks both entries, and on success stores it as
 * "userPWD" with "userLock" true in the "userInformation" preferences, then opens MainActivity.
 * Each field is checked when it loses focus, which shows or hides its notice text, and gaining
 * focus hides the notice again.
 */
package com.example.xender.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingPWDActivity extends Activity implements OnClickListener{
	/**
	 * 两个密码框,第一个密码框必须为四位数字,否则显示提示
	 */
	private EditText et_pwd1,et_pwd2;
	private Button btn_back,btn_chancel,btn_ok;
	private TextView tv_notice1,tv_notice2;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout("buding_set_pwd"));
		sp=getSharedPreferences("userInformation", Context.MODE_PRIVATE);
		init();
	}
	private void init() {
		tv_notice1=(TextView) findViewById(MyApplication.resourceExchange.getid("buding_pwd_tv1"));
		tv_notice2=(TextView) findViewById(MyApplication.resourceExchange.getid("buding_pwd_tv2"));
		btn_back=(Button) findViewById(MyApplication.resourceExchange.getid("buding_pwd_btn_back"));
		btn_back.setOnClickListener(this);
		btn_chancel=(Button) findViewById(MyApplication.resourceExchange.getid("buding_pwd_btn_cancel"));
		btn_chancel.setOnClickListener(this);
		btn_ok=(Button) findViewById(MyApplication.resourceExchange.getid("buding_pwd_btn_ok"));
		btn_ok.setOnClickListener(this);
		et_pwd1=(EditText) findViewById(MyApplication.resourceExchange.getid("buding_pwd_et1"));
		et_pwd2=(EditText) findViewById(MyApplication.resourceExchange.getid("buding_pwd_et2"));
		// Leaving a field validates it; entering it hides its notice so the warning is not shown
		// while typing.
		et_pwd1.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus==false){
					checkNO1();
				}else{
					tv_notice1.setVisibility(View.INVISIBLE);
				}
			}
		});
		et_pwd2.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus==false){
					checkNO2();
				}else{
					tv_notice2.setVisibility(View.INVISIBLE);
				}
				
			} 
		});
	}

	@Override
	public void onClick(View v) {
		if(v.equals(btn_back)){
			finish();
		}else if(v.equals(btn_chancel)){
			finish();
		}else if(v.equals(btn_ok)){
			save();
		}
	}
//两个数必须相等，保存到sp中，关闭这个页面，进入主页面
	private void save() {
		// Both checks run before the test so each notice reflects the current input.
		boolean firstValid=checkNO1();
		boolean secondValid=checkNO2();
		if(firstValid==true&&secondValid==true){
			String pwd=et_pwd1.getText().toString();
			Editor editor=sp.edit();
			editor.putString("userPWD", pwd);
			editor.putBoolean("userLock", true);
			// commit writes synchronously, so the code is stored before MainActivity starts.
			editor.commit();
			finish();
			Intent in =new Intent(SettingPWDActivity.this, MainActivity.class);
			startActivity(in);
		}else{
			// Only one notice is forced visible: the first field's when it is invalid, otherwise
			// the second's.
			if(firstValid==false){
				tv_notice1.setVisibility(View.VISIBLE);
			}else{
				tv_notice2.setVisibility(View.VISIBLE);
			}
		}
		
	}

	private boolean checkNO2() {//再次输入密码框,不为空，和前边的相等
		boolean valid=false;
		String p1=et_pwd1.getText().toString().trim();
		String p2=et_pwd2.getText().toString().trim();
		// [1-9]{4} accepts exactly four digits from 1 to 9: "1234" passes, "1023" fails on the 0.
		String strPattern="[1-9]{4}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(p1);
		if(p1!=null){
			if(p2==null){
				tv_notice2.setVisibility(View.VISIBLE);
			}else{
				// The second field passes only when the first also matches the pattern and both
				// are equal, so an exact repeat of an invalid first code still fails.
				if(p2.length()==4&&m.matches()&&p1.equals(p2)){
					tv_notice2.setVisibility(View.INVISIBLE);
					valid=true;
				}else{
					tv_notice2.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		return valid;
	}

	private boolean checkNO1() {//第一个密码框，不为空,长度=4、必须为1-9的数
		boolean valid=false;
		String p1=et_pwd1.getText().toString().trim();
		String strPattern="[1-9]{4}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(p1);
		if(p1==null){
			tv_notice1.setVisibility(View.VISIBLE);
		}else{
			// matches() needs the whole trimmed text to fit the pattern, which already implies
			// length 4.
			if(p1.length()==4&&m.matches()){
				tv_notice1.setVisibility(View.INVISIBLE);
				valid=true;
			}else{
				tv_notice1.setVisibility(View.VISIBLE);
			}
		}
		
		return valid;
	}
	
}
