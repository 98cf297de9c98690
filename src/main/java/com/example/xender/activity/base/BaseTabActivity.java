package com.example.xender.activity.base;

import android.content.Intent;
import android.view.KeyEvent;

import com.example.xender.utils.Mlog;

/**
 * Fragment host. Both changeFragment overloads do nothing here.
 */
public class BaseTabActivity extends MyBaseActivity implements
		BaseFragment.changeFragmentCallBack {

	@Override
	protected boolean isOnBackDown() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void changeFragment(String tag) {

	}

	@Override
	public void changeFragment(String tag, Object obj) {

	}

	/**
	 * Returns true for every key, so the default back handling never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Mlog.e("onKeyDown", "BaseTabActivity");

		return true;
	}

}
