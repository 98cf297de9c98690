/*
 * Keeps one SortHomeFragment in the buding_mainsort_fragment_content container and switches which
 * tagged fragment is visible when a fragment calls back through changeFragmentCallBack.
 * initFragment adds the home fragment under the SORT_HOME tag and shows it, all in one committed
 * transaction. Each later switch goes through showOurFragment, which opens a new transaction,
 * hides home, shows the requested fragment and records the change on the back stack.
 * showOurFragment depends on mainSort_Fragmanager and sortHomeFragment, which initFragment sets.
 * Constant.MAIN_SORT_TAG is reset to 0 for the home tag, and onKeyDown reads it.
 */
package com.example.xender.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.example.xender.activity.base.BaseFragment;
import com.example.xender.activity.base.BaseTabActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.dialog.MyDialog;
import com.example.xender.fragment.SortHomeFragment;
import com.example.xender.net.NetManager;
import com.example.xender.utils.Constant;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.ResourceExchange;
import com.example.xender.utils.SystemUtil;

public class MainShopActivity extends BaseTabActivity implements BaseFragment.changeFragmentCallBack
{
	public static TelephonyManager tm;
    public static MainShopActivity mainSortActivity = null;
     public FragmentManager mainSort_Fragmanager; 
     /**
      * Replaced by initFragment and by each showOurFragment call; showOrHideFragement queues its
      * operation on whichever transaction this holds, and nothing applies until that transaction's
      * commit.
      */
     public FragmentTransaction mainSort_FragmentTransacation;
    public final int INDEX_HOME=0;
    public final static String SORT_HOME="SORT_HOME";
    /**
     * Status codes for showOrHideFragement; any other value matches neither case and queues
     * nothing.
     */
    public static final int SHOW_FRAGMENT = 0;
    public static final int HIDE_FRAGMENT = 1;
    public SortHomeFragment sortHomeFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout("buding_main_sort"));
	}
	 public void initFragment() 
	 {
			mainSort_Fragmanager = getSupportFragmentManager();
			mainSort_FragmentTransacation=mainSort_Fragmanager.beginTransaction();
			mainSort_Fragmanager = getSupportFragmentManager();
		    sortHomeFragment = new SortHomeFragment();
		    sortHomeFragment.setChangeCallBack(this);
	        mainSort_FragmentTransacation.add(MyApplication.resourceExchange.getid("buding_mainsort_fragment_content"), sortHomeFragment, SORT_HOME);
	            // Queued in the same transaction as the add, so the fragment is attached and shown
	            // together when commit runs.
	            showOrHideFragement(sortHomeFragment, SHOW_FRAGMENT);
	        mainSort_FragmentTransacation.commit();
	 } 
	    private void showOrHideFragement(Fragment fragment, int status) 
	    {
	        switch (status) 
	        {
	            case SHOW_FRAGMENT:
	                mainSort_FragmentTransacation.show(fragment);
	                break;
	            case HIDE_FRAGMENT:
	                mainSort_FragmentTransacation.hide(fragment);
	                break;
	        }
	    }
	    public Fragment showOurFragment(String tag)
	    {
	    	Mlog.e("nearby_activity", "str:"+tag);
	    	// Only the exact SORT_HOME tag resets MAIN_SORT_TAG; a null tag throws
	    	// NullPointerException here before any transaction starts.
	    	if(tag.equals(SORT_HOME))
	    	{
	    		Constant.MAIN_SORT_TAG=0;
	    	}
	        Fragment oursFragment = mainSort_Fragmanager.findFragmentByTag(tag); 
	        mainSort_FragmentTransacation = mainSort_Fragmanager.beginTransaction();
		        // Home is hidden first so that only one fragment ends up visible. For tag
		        // SORT_HOME the lookup returns the home fragment itself, so the later show in the
		        // same transaction leaves it visible.
		        mainSort_FragmentTransacation.hide(sortHomeFragment);
			if (oursFragment != null) 
			{
				mainSort_FragmentTransacation.show(oursFragment);
			}
			else
			{
				mainSort_FragmentTransacation.show(sortHomeFragment);
			} 
			mainSort_FragmentTransacation.addToBackStack(SORT_HOME);
			mainSort_FragmentTransacation.commit();
			// Null when no fragment has the tag, even though home was shown again; both
			// changeFragment overloads check for that.
			return oursFragment;
	    }
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	    	Mlog.e("onKeyDown", "Constant.MAIN_SORT_TAG--"+Constant.MAIN_SORT_TAG);
	        // Repeat events from a held key are ignored, so one press opens the dialog once.
	        // Returning true for the back key suppresses default back handling, so back does nothing
	        // here unless MAIN_SORT_TAG is 0; other keys (volume) go on to the system.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) 
	        {
	            switch (Constant.MAIN_SORT_TAG) 
	            {
	                case 0:
	                	showExitDialog();
	                    break;
	                default:
	                    break;
	            }
	        }
	        return keyCode == KeyEvent.KEYCODE_BACK;
	    }
		@Override
		public void changeFragment(String tag)
		{
			// The tagged fragment must be a BaseFragment or the cast throws ClassCastException; a
			// null result passes the cast and skips setObj.
			BaseFragment fragment=(BaseFragment) showOurFragment(tag);
			if (fragment != null)
				fragment.setObj(null);
		}
		 /**
		  * 改变fragment
		  */
		 @Override
		 public void changeFragment(String tag,Object obj)
		 {
			 BaseFragment fragment=(BaseFragment) showOurFragment(tag);
			 if (fragment != null)
				 fragment.setObj(obj); 
		 }
}
