package com.example.xender.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.model.FeedbackBiz;
import com.example.xender.utils.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Collects the feedback text and type, builds them into query parameters of one URL for
 * FeedbackBiz, and reports the outcome through the handler.
 */
public class FeedbackActivity extends BaseActivity implements FeedbackBiz.UploadListener{

	private InputMethodManager imm;											//系统输入管理器（用来隐藏输入法）
	private FeedbackBiz biz;
	private Button backImgBtn;												//返回按钮
	private Spinner feedbackTypeSpinner;									//意见反馈类型下拉框菜单选项
	private EditText editText;												//输入反馈意见
	private TextView remainCharCountTV;										//意见文本字数限制TV
	private Button okButton;												//确认按钮
	ProgressDialog dialog;
	private final int SUCCESS =1;
	private final int FAIL = 0;
	private final int CONNECT_ERROR = -1;
	private String val = "";                         //意见反馈内容val
	private String typeVal = "";					 //意见反馈类型val
	
	/**
	 * Switches on arg1, never on what. Upload results arrive from uploadResult as 1, 0 or -1, and
	 * 106 comes from the timeout thread. Any other arg1 keeps the success text.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int result = msg.arg1;
			int resId = MyApplication.resourceExchange.getstring("buding_submit_success");
			switch (result) {
			case SUCCESS:
				editText.setText("");
				break;
			case FAIL:
				resId = MyApplication.resourceExchange.getstring("buding_submit_fail");
				break;
			case CONNECT_ERROR:
				resId = MyApplication.resourceExchange.getstring("buding_notification_update_error6");
				break;
			// The timeout path returns early, so it shows an alert instead of a toast and
			// dismisses the progress dialog itself.
			case 106://超时
				dialog.dismiss();
				AlertDialog.Builder cur_builder = new AlertDialog.Builder(
						FeedbackActivity.this);
				cur_builder.setIcon(MyApplication.resourceExchange
						.getdrawable("buding_pic_overtime"));
				cur_builder.setTitle(getResources().getString(
						MyApplication.resourceExchange
								.getstring("buding_connection_timeout")));
				cur_builder.setPositiveButton(
						getResources().getString(
								MyApplication.resourceExchange
										.getstring("buding_ok")),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				cur_builder.create().show();
				return;
			}
			showMsg(getString(resId));
			dialog.dismiss();
		};
	};
	
	/**
	 * 初始化返回键，意见反馈spinner，意见反馈编辑框，确定按钮
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, or the framework throws.
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout("buding_feedback_alert"));    //资源文件用来意见反馈
		// init looks views up by id, so it must follow setContentView.
		init();
		/**
		 * 打开界面时显示软键盘
		 */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void init() {
		biz = new FeedbackBiz();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		backImgBtn = (Button)findViewById(MyApplication.resourceExchange.getid("buding_set_title_view_back"));
		//意见反馈类型下拉框菜单选项
		feedbackTypeSpinner = (Spinner)findViewById(MyApplication.resourceExchange.getid("buding_spinner_feedback_type"));
		editText = (EditText)findViewById(MyApplication.resourceExchange.getid("buding_feedback_content"));
		remainCharCountTV = (TextView)findViewById(MyApplication.resourceExchange.getid("buding_remain_char_count"));
		okButton = (Button)findViewById(MyApplication.resourceExchange.getid("buding_btn_ok"));
		//标题：意见反馈
		TextView tv = (TextView)findViewById(MyApplication.resourceExchange.getid("buding_set_top_textView"));
		tv.setText(getResources().getString(MyApplication.resourceExchange.getstring("buding_feedback_blank")));
		okButton.setOnClickListener(listener);
		backImgBtn.setOnClickListener(listener);
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			//输入前
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {							
				
			}
			
			//输入后
			public void afterTextChanged(Editable s) {
				// The remaining count is 100 minus the current length; for example, 30 characters
				// typed shows 70.
				remainCharCountTV.setText(getResources().getString(MyApplication.resourceExchange.getstring("buding_type_more_about")) + (100-s.length()) + getResources().getString(MyApplication.resourceExchange.getstring("buding_halfword")));
			}
		});
	}
	
	private void commit(){
		if(imm != null && editText != null){//隐藏键盘
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		// Trimming makes whitespace-only input count as empty, so nothing is sent.
		val = editText.getText().toString().trim();
		if(TextUtils.isEmpty(val)){//判断是否文本框中是否输入了内容，否则提示输入反馈内容
			showMsg(getResources().getString(MyApplication.resourceExchange.getstring("buding_please_type_feedword_you_want")));
		}else{
			dialog = ProgressDialog.show(FeedbackActivity.this,
					getResources().getString(
							MyApplication.resourceExchange
									.getstring("buding_hint")),
					getResources().getString(
							MyApplication.resourceExchange
									.getstring("buding_just_a_moment")), true,
					false);
			// Overrides the cancelable false passed to show, so the back key can dismiss the
			// dialog. A dismissed dialog also keeps the timeout alert from appearing.
			dialog.setCancelable(true);
			if (dialog.isShowing()) {
				// 检查上传意见反馈是否超时
				new Thread() {
					public void run() {
						try {
							// 180000 ms is three minutes. The alert is sent only if the dialog is
							// still showing, so a result that arrives first wins.
							sleep(180000L);
							if (dialog.isShowing()) {
								// Only arg1 = 106 matters to the handler; the two 100 values are
								// not read.
								handler.obtainMessage(
										100,
										106,
										100)
										.sendToTarget();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
			// The spinner's items must be Strings for this cast.
			typeVal = (String) feedbackTypeSpinner.getSelectedItem();//获取反馈类型
			
			String imei = biz.obtainImei(this);
			try {
				/**
				 * URLEncoder.encode(val,"utf-8")将内容编码为URL参数
				 */
				val = URLEncoder.encode(val, "utf-8");//编码为utf-8
				typeVal = URLEncoder.encode(typeVal, "utf-8");
				// Only the feedback text and type are URL-encoded. Spaces are stripped from the
				// model name because it goes into the query unencoded.
				String url = Constant.FEEDBACK_URL +
						"?imei=" + imei + 
						"&userID=" + Build.MODEL.replace(" ", "") +
						"&channel=" + MyApplication.channelId +
						"&contentType=" + typeVal +
						"&content=" + val;
				biz.uploadAdvice(url, this);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void uploadResult(int result) {
		// Posting through the handler touches the UI on the main thread. The result code goes in
		// arg1, which the handler switches on, and what is ignored.
		handler.obtainMessage(FAIL,result,0).sendToTarget();
	}


	private void showMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == MyApplication.resourceExchange.getid("buding_btn_ok")){//监听是否点击了确定按钮
				commit();//上传意见反馈内容
			}else if(v.getId() == MyApplication.resourceExchange.getid("buding_set_title_view_back")){//点击返回按钮
				finish();//结束，返回到上一个界面
			}
		}
	};
	
	//触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only sees touches that no view consumed, so tapping empty space
		// hides the keyboard.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			System.out.println("down");
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				try{
				//隐藏键盘
					if(imm!=null)
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
}
