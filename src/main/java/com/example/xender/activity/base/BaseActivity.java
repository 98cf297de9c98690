/*
 * Adds each screen to MyApplication.activitys when it is created and removes it when it is
 * destroyed, so the list holds only screens that are not yet destroyed.
 */
package com.example.xender.activity.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain superclass of the app's screens. It sets no content view, so subclasses may still request
 * window features after super.onCreate. Every live screen is kept in MyApplication.activitys, which
 * SystemUtil.exit walks.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.activitys.add(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.activitys.remove(this);
		super.onDestroy();
	}
}
