package com.example.xender.zxing.result;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * 类描述：邮件地址结果处理类
 * 
 */
public final class EmailAddressResultHandler extends ResultHandler {

	@Override
	public String getRightButtonName() {
		return "发送邮件";
	}

	@Override
	public DialogInterface.OnClickListener getRightListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EmailAddressParsedResult emailResult = (EmailAddressParsedResult) rawResult;
				// The mailto: URI carries the recipients (zxing's getMailtoURI is only "mailto:");
				// subject and body go in as extras so the mail app fills them in.
				String[] tos = emailResult.getTos();
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (tos == null ? "" : TextUtils.join(",", tos))));
				intent.putExtra(Intent.EXTRA_SUBJECT, emailResult.getSubject());
				intent.putExtra(Intent.EXTRA_TEXT, emailResult.getBody());
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(activity, "格式不正确", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	public EmailAddressResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
