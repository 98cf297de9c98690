/*
 * Shows the shared confirm dialog asking the user to connect to a friend first. On confirm it
 * either warns that a send is already in progress, or switches the main screen to the home tab and
 * starts a send.
 */
package com.example.xender.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.fragment.MainHomeFragment;
import com.example.xender.utils.Constant;

public class DialogUtil {
	public static Context context;

	/**
	 * connect dialog
	 * 
	 * @param activity
	 */
	public static void ShowConnectDialog(Activity activity) {
		// Kept in the static field so the click handler can still build its toast after this
		// method returns.
		context = activity;
		final MyDialog dialog = new MyDialog(activity, activity.getString(MyApplication.resourceExchange.getstring("buding_connect_friend_first")));
		dialog.setYesLinstener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (Constant.isSendding) {
					Toast.makeText(context, context.getResources().getString(MyApplication.resourceExchange.getstring("buding_connection_notice")),
							Toast.LENGTH_SHORT).show();
				} else {
					MainActivity.context.tabHost.setCurrentTab(MainActivity.INDEX_HOME_PHONE);
					MainHomeFragment.mainHomeFragment.doSend();
					if (!Constant.isSendding) {
						Constant.isSendding = true;
					}
				}
			}
		});
		dialog.show();
	}

}
