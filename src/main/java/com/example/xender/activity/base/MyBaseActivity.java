/*
 * Keeps fragment-hosting screens in MyApplication.activitys the same way BaseActivity does. For
 * back, onKeyDown asks isOnBackDown first and passes the key to the default handling only when the
 * hook returns false.
 */
package com.example.xender.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

/**
 * Fragment-hosting counterpart of BaseActivity: it joins MyApplication.activitys while alive, and
 * lets a subclass take the back key through isOnBackDown.
 */
public class MyBaseActivity extends FragmentActivity {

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

	/**
	 * Called on back; returning true means the subclass handled it and the screen stays.
	 */
	protected boolean isOnBackDown() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isOnBackDown()) {
			return true;
		}
		// Other keys, and a back press the subclass did not handle, go to the default
		// FragmentActivity handling.
		return super.onKeyDown(keyCode, event);
	}
}
