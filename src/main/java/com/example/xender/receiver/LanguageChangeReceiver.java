/*
 * Restarts the app when the system locale changes. On a locale-change broadcast, and only while
 * MyApplication.activitys is non-empty, it starts the package's launch activity with CLEAR_TOP and
 * then calls SystemUtil.exit.
 */
package com.example.xender.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.SystemUtil;

public class LanguageChangeReceiver  extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		Mlog.e("onReceive", "onReceive");
		// compareTo returns 0 only when the action string equals ACTION_LOCALE_CHANGED, so every
		// other action is ignored.
		if(intent.getAction().compareTo(Intent.ACTION_LOCALE_CHANGED)==0){
			Mlog.e("onReceive", "action");
			if(MyApplication.activitys.size()!=0){
				Intent i = context.getPackageManager()
						.getLaunchIntentForPackage(context.getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				SystemUtil.exit();
			}
		}
	}

}
