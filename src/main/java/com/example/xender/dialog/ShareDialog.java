/*
 * Shows a grid of sharing targets as a full-width sheet at the bottom of the screen, and a tap
 * closes it and starts the matching intent. onCreate loads the layout through
 * MyApplication.resourceExchange and binds ShareDialogAdapter to the grid. onItemClick turns the
 * tapped position into an Intent. If no app can handle that intent, the user sees a toast instead
 * of a crash.
 */
package com.example.xender.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.adapter.ShareDialogAdapter;
import com.example.xender.net.wifi.MyHttpServerActivity;
import com.example.xender.zxing.CaptureActivity;

/**
 * Invite dialog: a grid of the five ShareDialogAdapter targets, in its order. Phone to PC
 * ("buding_bluetooth_new") opens the hotspot download page MyHttpServerActivity, whose hotspot text
 * is "buding_bluetooth_new2"; SMS and e-mail carry an invitation text, the QR code opens the
 * scanner (CaptureActivity), and Qzone posts the text through QQ's Qzone app.
 */
public class ShareDialog extends AlertDialog implements AdapterView.OnItemClickListener {

	/**
	 * These positions must follow the item order of ShareDialogAdapter, because onItemClick
	 * switches on the raw grid position.
	 */
	private static final int SHARE_PC = 0;
	private static final int SHARE_SMS = 1;
	private static final int SHARE_QRCODE = 2;
	private static final int SHARE_QZONE = 3;
	private static final int SHARE_EMAIL = 4;

	private Activity activity;
	private GridView grid;

	/**
	 * The activity is kept because the intents are started from it, and the adapter and the string
	 * lookups take it as their context.
	 */
	public ShareDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout("buding_share_dialog"));
		setCanceledOnTouchOutside(true);
		// Anchors the window to the bottom and stretches it to the screen's full width, so the
		// dialog shows as a sheet along the lower edge.
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(p);
		grid = (GridView) findViewById(MyApplication.resourceExchange.getid("buding_share_dialog_grid"));
		grid.setAdapter(new ShareDialogAdapter(activity));
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog is dismissed before the intent starts, so it does not stay behind the
		// launched screen or the toast.
		dismiss();
		String text = activity.getString(MyApplication.resourceExchange.getstring("buding_share_invite_text"));
		Intent intent;
		switch (position) {
		case SHARE_PC:
			intent = new Intent(activity, MyHttpServerActivity.class);
			break;
		case SHARE_SMS:
			// The empty "smsto:" address opens the messaging composer with no recipient, and the
			// body goes in the "sms_body" extra.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
			break;
		case SHARE_QRCODE:
			intent = new Intent(activity, CaptureActivity.class);
			break;
		case SHARE_QZONE:
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			// setPackage limits the send to that one package, so when it is missing startActivity
			// throws ActivityNotFoundException instead of showing a chooser.
			intent.setPackage("com.qzone");
			break;
		case SHARE_EMAIL:
		// Any position past the five falls through to e-mail, so intent is always assigned before
		// startActivity.
		default:
			// "mailto:" with no address lets the mail app ask the user for the recipient.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(MyApplication.resourceExchange.getstring("buding_share_invite_subject")));
			intent.putExtra(Intent.EXTRA_TEXT, text);
			break;
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The target app (SMS, Qzone or mail) is not on this phone.
			Toast.makeText(activity, MyApplication.resourceExchange.getstring("buding_share_no_app"), Toast.LENGTH_SHORT).show();
		}
	}
}
