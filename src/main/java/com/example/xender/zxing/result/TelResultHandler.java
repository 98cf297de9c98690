/*
 * Lets the user dial a scanned phone number: the negative button opens the dialer with the number
 * taken from the parsed tel URI.
 */
package com.example.xender.zxing.result;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;

/**
 * 类描述：电话结果处理类
 * 
 */
public final class TelResultHandler extends ResultHandler {

	@Override
	public String getRightButtonName() {
		return "拨号";
	}

	@Override
	public DialogInterface.OnClickListener getRightListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				TelParsedResult telResult = (TelParsedResult) rawResult;
				// ACTION_DIAL only fills in the dialer without placing the call, so no call
				// permission is needed.
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telResult.getTelURI())));
			}
		};
	}

	public TelResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
