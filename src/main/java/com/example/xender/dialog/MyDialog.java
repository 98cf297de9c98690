/*
 * Shows a non-cancelable two-button confirm dialog with a message and optional button labels.
 * Values passed to the constructor and setters are applied to the views in onCreate, so listeners
 * must be set before the first show. Any button left without a listener simply dismisses the
 * dialog.
 */
package com.example.xender.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;

public class MyDialog extends AlertDialog {

	private TextView tvMsg;
	private View viewLine;
	private Button btnYes;
	private Button btnNo;
	private String msg;
	/**
	 * Null means the button keeps the label from the layout.
	 */
	private String okMsg = null;
	private String noMsg = null;
	private View.OnClickListener listenerYes;
	private View.OnClickListener listenerNo;
	private Context context;

	public MyDialog(Context context) {
		super(context);
	}

	public MyDialog(Context context, String msg, String okMsg, String noMsg) {
		super(context);
		this.context = context;
		this.msg = msg;
		this.okMsg = okMsg;
		this.noMsg = noMsg;
	}

	public MyDialog(Context context, String msg) {
		this(context, msg, null, null);
	}

	public void setYesLinstener(View.OnClickListener listenerYes) {
		this.listenerYes = listenerYes;
	}

	public void setNoLinstener(View.OnClickListener listenerNo) {
		this.listenerNo = listenerNo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout("buding_close_conn_dialog"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		tvMsg = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_tv_dialog_msg"));
		// Appending an empty string turns a null message into the text null instead of passing
		// null to setText.
		tvMsg.setText(msg + "");

		btnYes = (Button) findViewById(MyApplication.resourceExchange.getid("buding_btn_dialog_yes"));

		btnNo = (Button) findViewById(MyApplication.resourceExchange.getid("buding_btn_dialog_no"));
		viewLine  = findViewById(MyApplication.resourceExchange.getid("buding_view_line"));

		setButtonName();
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	private void setButtonName() {
		if (okMsg != null)
			btnYes.setText(okMsg);
		if (noMsg != null)
			btnNo.setText(noMsg);

		// Each fallback is created only when no listener was set, so a caller's listener replaces
		// the default dismiss rather than adding to it.
		if (listenerYes == null) {
			listenerYes = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		}
		if (listenerNo == null) {
			listenerNo = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		}

		btnYes.setOnClickListener(listenerYes);
		btnNo.setOnClickListener(listenerNo);
	}
	
	/**
	 * Works only after onCreate has found the views; if called earlier, both checks fail and
	 * nothing is hidden. It hides the no button together with the divider line.
	 */
	public void setCancelBtnGone(){
		if (btnNo != null){
			btnNo.setVisibility(View.GONE);
		}
		if (viewLine != null){
			viewLine.setVisibility(View.GONE);
		}
	}

}
