package com.example.xender.zxing.result;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.zxing.client.result.ParsedResult;

/**
 * 类描述：ISBN结果处理类
 * 
 */
public final class ISBNResultHandler extends ResultHandler {

	@Override
	public String getRightButtonName() {
		return "取消";
	}

	@Override
	public DialogInterface.OnClickListener getRightListener() {
		return new DialogInterface.OnClickListener() {

			// Like product results, an ISBN offers no action here, so this button closes the
			// dialog and asks the capture screen to resume scanning.
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				restartView();
			}
		};
	}

	public ISBNResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
