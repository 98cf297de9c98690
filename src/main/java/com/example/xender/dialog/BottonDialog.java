/*
 * Builds a non-cancelable dialog pinned to the bottom of the window with four text rows, each with
 * an optional label and click listener. The constructor and setters only store values. onCreate
 * inflates the layout, finds the four rows and calls setButtonName to copy labels and bind
 * listeners, so everything must be set before the first show. The look of the first row depends on
 * isFirstEnable, and the fourth row dismisses the dialog when it has no listener of its own.
 */
package com.example.xender.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;

public class BottonDialog extends AlertDialog {

	private TextView tvMsgOne;
	private TextView tvMsgTwo;
	private TextView tvMsgThree;
	private TextView tvMsgFour;
	private String msgOne;
	private String msgTwo;
	private String msgThree;
	private String msgFour;
	private View.OnClickListener listenerOne;
	private View.OnClickListener listenerTwo;
	private View.OnClickListener listenerThree;
	private View.OnClickListener listenerFour;
	/**
	 * Defaults to true, so the single-argument constructor gives the first row the background
	 * drawable.
	 */
	private boolean isFirstEnable = true;

	public BottonDialog(Context context) {
		super(context);
	}

	public BottonDialog(Context context, String msgOne, String msgTwo, String msgThree, String msgFour, boolean isFirstEnable) {
		super(context);
		this.msgOne = msgOne;
		this.msgTwo = msgTwo;
		this.msgThree = msgThree;
		this.msgFour = msgFour;
		this.isFirstEnable = isFirstEnable;
	}

	public void setOneLinstener(View.OnClickListener listenerOne) {
		this.listenerOne = listenerOne;
	}

	public void setTwoLinstener(View.OnClickListener listenerTwo) {
		this.listenerTwo = listenerTwo;
	}

	public void setThreeLinstener(View.OnClickListener listenerThree) {
		this.listenerThree = listenerThree;
	}

	public void setFourLinstener(View.OnClickListener listenerFour) {
		this.listenerFour = listenerFour;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout("buding_sort_dialog"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);

		tvMsgOne = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_dialog_send"));
		tvMsgTwo = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_dialog_chooes"));
		tvMsgThree = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_dialog_look"));
		tvMsgFour = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_dialog_cancel"));

		// When enabled, the first row gets the dialog background drawable; otherwise it keeps the
		// layout's background and only its text turns black.
		if (this.isFirstEnable) {
			tvMsgOne
					.setBackgroundResource(MyApplication.resourceExchange.getdrawable("buding_dialog_background"));
		} else {
			tvMsgOne.setTextColor(MyApplication.resourceExchange.getcolor("buding_color_black"));
		}
		setButtonName();
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	private void setButtonName() {
		if (msgOne != null) {
			tvMsgOne.setText(msgOne);
		}
		if (msgTwo != null) {
			tvMsgTwo.setText(msgTwo);
		}
		if (msgThree != null) {
			tvMsgThree.setText(msgThree);
		}
		// Null labels leave the layout's own text in place.
		if (msgFour != null)
			tvMsgFour.setText(msgFour);

		if (listenerFour == null) {
			listenerFour = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		}

		// Only the fourth row has a fallback; the other three are bound exactly as set, including
		// null.
		tvMsgOne.setOnClickListener(listenerOne);
		tvMsgTwo.setOnClickListener(listenerTwo);
		tvMsgThree.setOnClickListener(listenerThree);
		tvMsgFour.setOnClickListener(listenerFour);

	}

}
