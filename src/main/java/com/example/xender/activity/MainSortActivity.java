/*
 * Hosts the SortHomeFragment screen. onCreate sets the layout and stores this instance and the
 * telephony service in static fields. It then calls initFragment, which attaches the home fragment
 * under the SORT_HOME tag, or reuses it, and shows it in one committed transaction. Fragments
 * request a switch through the two changeFragment callbacks. These go through showOurFragment,
 * which hides home, shows the tagged fragment on a new back-stack transaction and passes it an
 * object. Constant.MAIN_SORT_TAG is shared with onKeyDown, and onDestroy stops the service whose
 * intent the fragment's music view holds.
 */
package com.example.xender.activity;

import android.content.Context;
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
import com.example.xender.utils.SystemUtil;

public class MainSortActivity extends BaseTabActivity implements BaseFragment.changeFragmentCallBack
{
	public static TelephonyManager tm;
    public static MainSortActivity mainSortActivity = null;
     public FragmentManager mainSort_Fragmanager; 
     public FragmentTransaction mainSort_FragmentTransacation;
    public final int INDEX_HOME=0;
    public final static String SORT_HOME="SORT_HOME";
    public static final int SHOW_FRAGMENT = 0;
    public static final int HIDE_FRAGMENT = 1;
    public SortHomeFragment sortHomeFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Pans the window instead of resizing it when the soft keyboard appears.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(MyApplication.resourceExchange.getlayout("buding_main_sort"));
		 // Static fields hold the most recently created instance and its TelephonyManager,
		 // reachable through the class.
		 mainSortActivity=this;
		 tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Runs after setContentView, so the fragment container exists in the layout when the
		// committed transaction executes.
		initFragment();
	}
	 public void initFragment() 
	 {
			mainSort_Fragmanager = getSupportFragmentManager();
			// This single transaction carries either add plus show or, for a restored fragment,
			// only the show.
			mainSort_FragmentTransacation=mainSort_Fragmanager.beginTransaction();
			mainSort_Fragmanager = getSupportFragmentManager();
		    // A screen made again (e.g. on rotation) keeps the fragment its manager brought back.
		    // Else the fragment comes from SortHomeFragment.getInstance() rather than a new object,
		    // unless that one is still in another screen. Its callback is rebound to this activity
		    // on every create.
		    sortHomeFragment = (SortHomeFragment) mainSort_Fragmanager.findFragmentByTag(SORT_HOME);
		    if (sortHomeFragment == null)
		    {
		    	sortHomeFragment = SortHomeFragment.getInstance().isAdded() ? new SortHomeFragment() : SortHomeFragment.getInstance();
		        mainSort_FragmentTransacation.add(MyApplication.resourceExchange.getid("buding_mainsort_fragment_content"), sortHomeFragment, SORT_HOME);
		    }
		    sortHomeFragment.setChangeCallBack(this);
	            // For a fragment the manager restored, this show undoes any hidden state it was
	            // saved with, since showOurFragment may have hidden it.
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
	    	if(tag.equals(SORT_HOME))
	    	{
	    		Constant.MAIN_SORT_TAG=0;
	    	}
	        Fragment oursFragment = mainSort_Fragmanager.findFragmentByTag(tag); 
	        mainSort_FragmentTransacation = mainSort_Fragmanager.beginTransaction();
		        // Hiding home before showing the target leaves a single visible fragment; for tag
		        // SORT_HOME the target is home itself and ends up shown.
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
			// Returns null when the tag matches no fragment, in which case home was shown again;
			// callers then skip setObj.
			return oursFragment;
	    }
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	    	Mlog.e("onKeyDown", "Constant.MAIN_SORT_TAG--"+Constant.MAIN_SORT_TAG);
	        // Held-key repeats are skipped. The back key is consumed, so back has no effect unless
	        // MAIN_SORT_TAG is 0; other keys (volume) go on to the system.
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
			// The cast requires the tagged fragment to be a BaseFragment; a null result from
			// showOurFragment passes the cast unchanged.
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
		 
		 @Override
		protected void onDestroy() {
			super.onDestroy();
			// Each link is checked, so no stopService call is made when the fragment, its music
			// view or the intent is absent.
			if(sortHomeFragment!=null&&sortHomeFragment.musicView!=null&&sortHomeFragment.musicView.intent!=null)
			{
				stopService(sortHomeFragment.musicView.intent);
			}
		}
}
