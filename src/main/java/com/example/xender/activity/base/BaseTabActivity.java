/*
 * Base for tab hosts. It implements the fragment-switch callback with empty bodies for subclasses
 * to override, consumes every key press, and offers a confirm-before-exit dialog. The dialog is
 * built on first use and reused afterwards.
 */
package com.example.xender.activity.base;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.example.xender.dialog.MyDialog;
import com.example.xender.net.NetManager;
import com.example.xender.utils.Constant;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.SystemUtil;

public class BaseTabActivity extends MyBaseActivity implements
		BaseFragment.changeFragmentCallBack {
	private MyDialog exitDialog;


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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Mlog.e("onKeyDown", "BaseTabActivity");

		// After logging, every key counts as handled and is never passed to the superclass.
		return true;
	}

	protected void showExitDialog() {
		// Lazy creation keeps a single dialog per activity, and the isShowing check stops a second
		// show() while it is already open.
		if (exitDialog == null) {
			exitDialog = new MyDialog(this, getString(MyApplication.resourceExchange.getstring("buding_are_you_sure_to_break")));
			exitDialog.setYesLinstener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In access-point mode the network state is restored through NetManager before
					// SystemUtil.exit() runs.
					if (Constant.isAP) {
						NetManager.recoverNetWorkDir(MyApplication.context);
					}
					SystemUtil.exit();
				}
			});
		}
		if (!exitDialog.isShowing()) {
			exitDialog.show();
		}
	}

}
