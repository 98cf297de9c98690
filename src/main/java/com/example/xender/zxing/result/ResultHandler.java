/*
 * Base of every scan-result handler: it holds the host activity and the parsed result, and
 * handle() shows a dialog of the result's display text. The dialog's positive button copies that
 * text to the clipboard and restarts scanning, while the negative button's label and action come
 * from the subclass through the two abstract methods.
 */
package com.example.xender.zxing.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.zxing.CaptureActivity;
import com.example.xender.zxing.camera.CameraManager;
import com.google.zxing.client.result.ParsedResult;

/**
 * 类概述：结果处理类
 * 
 */
public abstract class ResultHandler {

	protected Activity activity;
	protected ParsedResult rawResult;

	public ResultHandler(Activity activity, ParsedResult rawResult) {
		this.activity = activity;
		this.rawResult = rawResult;
	}

	public abstract String getRightButtonName();

	public abstract DialogInterface.OnClickListener getRightListener();

	public void handle() {
		showDialog(rawResult.getDisplayResult());
	}

	public void showDialog(final String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(msg);
		dialog.setPositiveButton("复制", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(msg);
				Toast.makeText(activity, "文本已复制到剪切板", Toast.LENGTH_SHORT).show();
				restartView();
			}
		});
		dialog.setNegativeButton(getRightButtonName(), getRightListener());
		dialog.create().show();
	}

	// 重新初始化扫面界面
	protected void restartView() {
		// The cast requires the handler to have been built with a CaptureActivity; a null handler
		// only skips the restart message, and the camera manager is reinitialized either way.
		Handler handler = ((CaptureActivity) activity).getHandler();
		if (handler != null) {
			handler.sendEmptyMessage(MyApplication.resourceExchange.getid("buding_restart_preview"));
		}
		CameraManager.init(activity.getApplication());
	}
}
