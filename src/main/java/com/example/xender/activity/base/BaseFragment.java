/*
 * Base for the app's fragments. It holds a payload object, a callback through which a fragment
 * asks its host to switch fragments, and toast helpers. The host sets the callback with
 * setChangeCallBack, and it is null until then; nothing in this class calls it, so subclasses
 * invoke changeCallBack themselves.
 */
package com.example.xender.activity.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.example.xender.utils.Mlog;

public class BaseFragment extends Fragment {

	protected boolean isVisible;

	/**
	 * obj is null until setObj is called.
	 */
	protected Object obj = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public changeFragmentCallBack changeCallBack;

	public void setChangeCallBack(changeFragmentCallBack changeCallBack) {

		this.changeCallBack = changeCallBack;

	}

	/**
	 * 当某个fragment需要跳转到别的fragment时回调此方法，该方发需要在tab activity中实现
	 */
	public static interface changeFragmentCallBack {

		public void changeFragment(String tag);

		public void changeFragment(String tag, Object obj);

	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}



	/**
	 * This is not an override, so the framework never calls it and a host must forward key events;
	 * returning false tells that caller the key was not consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Mlog.e("onKeyDown", "BaseFragment");

		return false;
	}

	protected void showShortToast(Context mContext, int res) {
		// The int overloads resolve a string resource through the fragment's getString, which
		// needs the fragment attached to an activity; the String overloads show the text as given.
		Toast.makeText(mContext, getString(res), Toast.LENGTH_SHORT).show();
	}

	protected void showShortToast(Context mContext, String res) {
		Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(Context mContext, int res) {
		Toast.makeText(mContext, getString(res), Toast.LENGTH_LONG).show();
	}

	protected void showLongToast(Context mContext, String res) {
		Toast.makeText(mContext, res, Toast.LENGTH_LONG).show();
	}
}
