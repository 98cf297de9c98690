/*
 * Shows a non-cancelable, centered dialog 90% of the screen wide, with a message view and an OK
 * view whose click handlers come from the caller. The constructor and setters only store the
 * message and listeners. They reach the views in onCreate, so they must be set before the dialog
 * is first shown. With no second listener, the OK view just dismisses the dialog.
 */
package com.example.xender.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;

public class ActivityDialog extends AlertDialog {
	private Activity activity;
	private TextView tvMsgOne;
	private TextView tvMsgTwo;
	private String msgOne;
	private View.OnClickListener listenerOne;
	private View.OnClickListener listenerTwo;

	public ActivityDialog(Context context) {
		super(context);
	}

	public ActivityDialog(Activity activity, String msgOne) {
		super(activity);
		this.activity = activity;
		this.msgOne = msgOne;
	}

	public void setOneLinstener(View.OnClickListener listenerOne) {
		this.listenerOne = listenerOne;
	}

	public void setTwoLinstener(View.OnClickListener listenerTwo) {
		this.listenerTwo = listenerTwo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout("buding_activity_dialog"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// The cast truncates, so a 1080-pixel-wide display gives 972 pixels.
		p.width = (int) (dm.widthPixels * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(p);

		tvMsgOne = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_activity_dialog_tv_title"));
		tvMsgTwo = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_activity_dialog_tv_ok"));

		setButtonName();
	}

	private void setButtonName() {
		// A null message leaves whatever text the layout supplies.
		if (msgOne != null)
			tvMsgOne.setText(msgOne);

		if (listenerTwo == null) {
			listenerTwo = new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			};
		}

		// Without a first listener the message view gets no click handler of its own.
		if (listenerOne != null)
			tvMsgOne.setOnClickListener(listenerOne);


		tvMsgTwo.setOnClickListener(listenerTwo);

	}

}
