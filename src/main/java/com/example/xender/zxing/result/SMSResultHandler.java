/*
 * Offers to compose a text message from a scanned SMS code: the negative button opens the system
 * SMS composer addressed to the first number, with the scanned body prefilled.
 */
package com.example.xender.zxing.result;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;

/**
 * 类描述：短信结果处理类
 * 
 */
public final class SMSResultHandler extends ResultHandler {

	@Override
	public String getRightButtonName() {
		return "发送短信";
	}

	@Override
	public DialogInterface.OnClickListener getRightListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SMSParsedResult smsResult = (SMSParsedResult) rawResult;
				// Only the first recipient is used, even when the code lists several numbers.
				sendSMS(smsResult.getNumbers()[0], smsResult.getBody());
			}
		};
	}

	private final void sendSMS(String number, String body) {
		// The smsto URI carries the recipient, while sms_body and compose_mode are extras for the
		// messaging app; a failure to start it shows a toast.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		intent.putExtra("compose_mode", true);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(activity, "格式不正确", Toast.LENGTH_SHORT).show();
		}
	}

	public SMSResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
