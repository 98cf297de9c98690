/*
 * Shows an untitled dialog with the update's title, version and notes, and two buttons. Confirming
 * dismisses the dialog and starts ApkDownLoader on the chosen APK. The loader's callbacks then
 * drive a single notification, keyed by NotificationUtils.NOTIFICATION_ID_UPDATE, through progress
 * and then an install prompt or a failure text. Cancelling reports the refusal through
 * MyApplication.cancelShowUpdate.
 */
package com.example.xender.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;

/**
 * 更新提示框：显示更新标题、说明和版本，确定后用ApkDownLoader下载，进度和安装提示走通知栏.
 */
public class UpdateDialog extends Dialog {
	private Context context;
	private UpdateInfo updateInfo;

	public UpdateDialog(Context context, UpdateInfo updateInfo) {
		super(context);
		// The application context is kept because the download callbacks post notifications after
		// the dialog is gone.
		this.context = context.getApplicationContext();
		this.updateInfo = updateInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MyApplication.resourceExchange.getlayout("buding_update_dialog"));

		TextView title = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_update_dialog_title"));
		TextView version = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_update_dialog_version"));
		TextView tip = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_update_dialog_tip"));
		Button ok = (Button) findViewById(MyApplication.resourceExchange.getid("buding_update_dialog_ok"));
		Button cancel = (Button) findViewById(MyApplication.resourceExchange.getid("buding_update_dialog_cancel"));

		title.setText(updateInfo.getUpdateTitle());
		// The version string resource is used as a format, with the version as its argument.
		version.setText(context.getString(MyApplication.resourceExchange.getstring("buding_update_dialog_version"),
				updateInfo.getVersion()));
		tip.setText(updateInfo.getUpdateTip());

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes at once, so the progress of the download is visible only in
				// the notification.
				dismiss();
				download();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not offered again in this run of the app.
				MyApplication.cancelShowUpdate();
				dismiss();
			}
		});
	}

	/**
	 * Downloads the first apk of the answer (or, if it lists none, the update url), showing the
	 * progress in a notification that ends as an install notice.
	 */
	private void download() {
		ApkInfo apk;
		// A null or empty APK list falls back to a new ApkInfo built from the update url.
		if (updateInfo.getApks() != null && !updateInfo.getApks().isEmpty()) {
			apk = updateInfo.getApks().get(0);
		} else {
			apk = new ApkInfo();
			apk.name = "Xender";
			apk.url = updateInfo.getUpdateUrl();
		}
		final String title = updateInfo.getUpdateTitle();
		ApkDownLoader.load(apk, new ApkDownLoader.LoadListener() {
			@Override
			public void loadStart(ApkInfo info) {
				// Every stage reuses the same title and notification id, so each call replaces the
				// one notification instead of adding another.
				notifyProgress(title, 0);
			}

			@Override
			public void loading(ApkInfo info, long current, long total) {
				// The multiplication is done in long, so large files do not overflow; for example,
				// 3,500,000 of 7,000,000 bytes gives 50. A total of 0 or less shows 0.
				notifyProgress(title, total > 0 ? (int) (current * 100 / total) : 0);
			}

			@Override
			public void loadComplete(ApkInfo info) {
				NotificationUtils.showInstallNotication(context, NotificationUtils.NOTIFICATION_ID_UPDATE, title,
						context.getString(MyApplication.resourceExchange.getstring("buding_update_dialog_install")),
						info.path);
			}

			@Override
			public void loadFailed(ApkInfo info, String msg) {
				// The failure message replaces the progress text in the same notification.
				NotificationUtils.updateNotication(null, context, title, msg,
						NotificationUtils.NOTIFICATION_ID_UPDATE, null);
			}
		});
	}

	/**
	 * Fills the loading string resource with the percent as its format argument.
	 */
	private void notifyProgress(String title, int percent) {
		NotificationUtils.updateNotication(null, context, title,
				context.getString(MyApplication.resourceExchange.getstring("buding_update_dialog_loading"), percent),
				NotificationUtils.NOTIFICATION_ID_UPDATE, null);
	}
}
