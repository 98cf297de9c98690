/*
 * Adds the settings fragment, or reuses a restored one, and publishes this activity in a static
 * field. When a result arrives for SettingHomeFragment.USER_SETTING_RESULT, setSource is called on
 * the fragment. Back opens the exit dialog only while Constant.MAIN_SETTING_TAG is 0.
 */
package com.example.xender.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.example.xender.activity.base.BaseTabActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.fragment.SettingHomeFragment;
import com.example.xender.utils.Constant;

/**
 * Settings tab of MainActivity, holding SettingHomeFragment. The fragment starts the profile
 * screens through the static instance, so their results (request code 20) arrive here and refresh
 * the fragment's name and avatar.
 */
public class MainSettingActivity extends BaseTabActivity
{
	/**
	 * Overwritten by each onCreate, so it holds the instance created most recently.
	 */
	public static MainSettingActivity mainSettingActivity = null;
	public final static String SETTING_HOME = "SETTING_HOME";
	public SettingHomeFragment settingHomeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout("buding_main_setting"));
		mainSettingActivity = this;
		// A screen made again (e.g. on rotation) keeps the fragment its manager brought back.
		settingHomeFragment = (SettingHomeFragment) getSupportFragmentManager().findFragmentByTag(SETTING_HOME);
		if (settingHomeFragment == null)
		{
			settingHomeFragment = new SettingHomeFragment();
			getSupportFragmentManager().beginTransaction()
					.add(MyApplication.resourceExchange.getid("buding_mainsetting_fragment_content"), settingHomeFragment, SETTING_HOME)
					.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Neither profile screen sets a result, so only the request code is checked.
		if (requestCode == SettingHomeFragment.USER_SETTING_RESULT)
		{
			// onCreate has always set the fragment before any result can reach this instance.
			settingHomeFragment.setSource();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && Constant.MAIN_SETTING_TAG == 0)
		{
			showExitDialog();
		}
		// Back is consumed whether or not the dialog opens, so back does nothing here while the
		// tag is non-zero.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

}
