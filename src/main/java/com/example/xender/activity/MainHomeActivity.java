/*
 * Puts the home and history fragments in one container and tracks which one shows. initFragment
 * reuses or creates both fragments, makes this activity their change callback and commits. The
 * fragments call changeFragment, which goes through showOurFragment: it swaps visibility, records
 * the shown fragment in Constant.MAIN_HOME_TAG and hands the shown fragment an optional object.
 * onKeyDown reads the same flag to choose between the exit dialog and a return to home.
 */
package com.example.xender.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.example.xender.activity.base.BaseFragment;
import com.example.xender.activity.base.BaseTabActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.fragment.MainHistoryFragment;
import com.example.xender.fragment.MainHomeFragment;
import com.example.xender.utils.Constant;

/**
 * Home tab of MainActivity. It holds the home fragment ("HOME") and the history fragment
 * ("HISTORY"), added together with history hidden, and switches between them when either asks
 * through changeFragment.
 */
public class MainHomeActivity extends BaseTabActivity implements BaseFragment.changeFragmentCallBack
{
	public FragmentManager mainHome_Fragmanager;
	/**
	 * Replaced on every showOurFragment call and used only until it is committed.
	 */
	public FragmentTransaction mainHome_FragmentTransacation;
	public final static String HOME = "HOME";
	public final static String HISTORY = "HISTORY";
	public MainHomeFragment mainHomeFragment;
	public MainHistoryFragment mainHistoryFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window when the keyboard opens instead of resizing the layout.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(MyApplication.resourceExchange.getlayout("buding_main_home"));
		initFragment();
	}

	public void initFragment()
	{
		mainHome_Fragmanager = getSupportFragmentManager();
		mainHome_FragmentTransacation = mainHome_Fragmanager.beginTransaction();
		int content = MyApplication.resourceExchange.getid("buding_mainhome_fragment_content");
		// A screen made again (e.g. on rotation) keeps the two fragments its manager brought back.
		mainHomeFragment = (MainHomeFragment) mainHome_Fragmanager.findFragmentByTag(HOME);
		mainHistoryFragment = (MainHistoryFragment) mainHome_Fragmanager.findFragmentByTag(HISTORY);
		// Only home is checked: if it was restored, history is expected to have been restored with
		// it.
		if (mainHomeFragment == null)
		{
			mainHomeFragment = new MainHomeFragment();
			mainHistoryFragment = new MainHistoryFragment();
			mainHome_FragmentTransacation.add(content, mainHomeFragment, HOME);
			// History is added hidden; its first onHiddenChanged call (this hide) is the one it skips.
			mainHome_FragmentTransacation.add(content, mainHistoryFragment, HISTORY);
			mainHome_FragmentTransacation.hide(mainHistoryFragment);
		}
		// Set for both new and restored fragments, because the callback must point at this
		// activity instance.
		mainHomeFragment.setChangeCallBack(this);
		mainHistoryFragment.setChangeCallBack(this);
		// Committed in both branches; after a restore the transaction holds no operations.
		mainHome_FragmentTransacation.commit();
	}

	/**
	 * Shows the tagged fragment and hides the other one; an unknown tag shows home. Returns the
	 * fragment shown.
	 */
	public Fragment showOurFragment(String tag)
	{
		Fragment oursFragment = mainHome_Fragmanager.findFragmentByTag(tag);
		if (oursFragment == null)
		{
			// Example: showOurFragment("X") with no fragment tagged "X" shows home and hides
			// history.
			oursFragment = mainHomeFragment;
		}
		// 0 while home shows, so back asks to exit; otherwise back returns to home.
		Constant.MAIN_HOME_TAG = oursFragment == mainHomeFragment ? 0 : 1;
		// A fresh transaction is needed because the one from initFragment has already been
		// committed.
		mainHome_FragmentTransacation = mainHome_Fragmanager.beginTransaction();
		// There are only two fragments, so the one to hide is chosen by comparing the shown
		// fragment with home.
		mainHome_FragmentTransacation.hide(oursFragment == mainHomeFragment ? mainHistoryFragment : mainHomeFragment);
		mainHome_FragmentTransacation.show(oursFragment);
		mainHome_FragmentTransacation.commit();
		return oursFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A repeat count of 0 ignores the auto-repeat events from a held back key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			switch (Constant.MAIN_HOME_TAG)
			{
				case 0:
					showExitDialog();
					break;
				default:
					changeFragment(HOME);
					break;
			}
		}
		// Back is always reported as handled, even on repeats, so the system never finishes this
		// tab by back; other keys are reported unhandled.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	public void changeFragment(String tag)
	{
		BaseFragment fragment = (BaseFragment) showOurFragment(tag);
		// Null clears any object left on the fragment by an earlier changeFragment(tag, obj). The
		// cast requires both fragments to extend BaseFragment.
		fragment.setObj(null);
	}

	@Override
	public void changeFragment(String tag, Object obj)
	{
		BaseFragment fragment = (BaseFragment) showOurFragment(tag);
		fragment.setObj(obj);
	}
}
