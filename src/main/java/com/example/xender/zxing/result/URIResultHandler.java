/*
 * Opens a scanned web address: the shared dialog shows the URI, and the negative button sends a
 * VIEW intent for it to whichever app handles that scheme.
 */
package com.example.xender.zxing.result;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/**
 * 类描述：网址结果处理类
 * 
 */
public final class URIResultHandler extends ResultHandler {

	@Override
	public String getRightButtonName() {
		return "打开网页";
	}

	@Override
	public DialogInterface.OnClickListener getRightListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				URIParsedResult uriResult = (URIParsedResult) rawResult;
				String url = uriResult.getURI();
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// When no app can open the URI or starting it fails, the exception is caught and a
				// short toast is shown.
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(activity, "格式不正确", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	public URIResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
