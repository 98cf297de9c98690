/*
 * Inflates the apps layout at once but fills it only in initView, from the app list in PhoneData;
 * the constructors call initView only when that list is already loaded. The row listener reads
 * SortHomeFragment.isChooes to choose between toggling the app and opening BottonDialog. The
 * dialog's three buttons hand the app to MainHomeFragment, turn on selection mode with the app
 * picked, or start the app. Selection is kept on each AppInfo and reported to SortHomeFragment on
 * every change.
 */
package com.example.xender.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.adapter.SoftAdapter;
import com.example.xender.bean.AppInfo;
import com.example.xender.bean.PhoneData;
import com.example.xender.dialog.BottonDialog;
import com.example.xender.fragment.MainHomeFragment;
import com.example.xender.fragment.SortHomeFragment;

import java.util.ArrayList;

/**
 * List of installed apps for the sort screen. In selection mode a tap toggles the app; otherwise
 * a dialog offers sending it, starting selection, or opening the app.
 */
public class SoftView extends LinearLayout {

	private View rootView;
	private LayoutInflater mInflater;
	private ListView softViewList;
	private Activity activity;
	private ArrayList<AppInfo> appList;
	public SoftAdapter appAdapter;
	private RelativeLayout null_soft;
	private PhoneData phoneData;
	/**
	 * A new dialog is made for each tap, so this refers to the one shown last; the button
	 * listeners dismiss through it.
	 */
	private BottonDialog dialog;

	/**
	 * The context must be an Activity. If apps are not loaded yet, the list is built only when
	 * initView is called later.
	 */
	public SoftView(Context context) {
		super(context);
		this.activity = (Activity) context;
		init();
		// init must run first, since it sets phoneData.
		if (phoneData.isAppLoaded()) {
			initView();
		}
	}

	public SoftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		init();
		if (phoneData.isAppLoaded()) {
			initView();
		}
	}

	private void init() {
		phoneData = MyApplication.getInstance().getPhoneData();
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = mInflater.inflate(MyApplication.resourceExchange
				.getlayout("buding_share_file_view_soft"), this);
	}

	/**
	 * Call only once PhoneData holds the apps. Views are found by name through resourceExchange,
	 * the adapter is built over the PhoneData list, and the tap handler is installed.
	 */
	public void initView() {
		LinearLayout scanProgress = (LinearLayout) rootView
				.findViewById(MyApplication.resourceExchange
						.getid("buding_soft_sccaning_progress"));
		// Hides the loading indicator, since the list is ready by now.
		scanProgress.setVisibility(View.GONE);
		appList = phoneData.getAppList();
		softViewList = (ListView) rootView.findViewById(MyApplication.resourceExchange.getid("buding_soft_lvScanning"));
		appAdapter = new SoftAdapter(activity, appList);
		softViewList.setAdapter(appAdapter);
		// null_soft must be found before setEmptyView uses it.
		null_soft = (RelativeLayout) rootView.findViewById(MyApplication.resourceExchange
				.getid("buding_null_soft"));
		// An empty app list shows null_soft instead of the list.
		setEmptyView(appAdapter.getCount() == 0);

		softViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Declared final so the dialog listeners act on the app that was tapped.
				final AppInfo app = appAdapter.getItem(position);
				if (SortHomeFragment.isChooes) {
					app.setSelect(!app.isSelect);
					SortHomeFragment.getInstance().setSelectState(app);
					appAdapter.notifyDataSetChanged();
				} else {
					dialog = new BottonDialog(activity);
					dialog.setOneLinstener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Without a MainHomeFragment nothing is sent, yet the dialog still
							// closes.
							if (MainHomeFragment.mainHomeFragment != null) {
								MainHomeFragment.mainHomeFragment.sendOneData(app);
								MainHomeFragment.info = app;
							}
							dialog.dismiss();
						}
					});
					dialog.setTwoLinstener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Unlike a tap in selection mode, this always marks the app instead of
							// toggling it, and notifyAllAdapter redraws every list in selection
							// mode.
							SortHomeFragment.isChooes = true;
							app.setSelect(true);
							SortHomeFragment.getInstance().setSelectState(app);
							SortHomeFragment.getInstance().notifyAllAdapter();
							dialog.dismiss();
						}
					});
					dialog.setThreeLinstener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Apps without a launcher entry have no intent and are not opened.
							Intent intent = activity.getPackageManager().getLaunchIntentForPackage(app.packageName);
							if (intent != null) {
								activity.startActivity(intent);
							}
						}
					});
					dialog.show();
				}
			}
		});
	}

	/**
	 * Leaves selection mode and clears every app's selection. Safe before initView.
	 */
	public void cancelAllResource() {
		SortHomeFragment.isChooes = false;
		if (appList != null) {
			for (AppInfo appInfo : appList) {
				appInfo.setSelect(false);
			}
		}
		if (appAdapter != null)
			appAdapter.notifyDataSetChanged();
	}

	private void setEmptyView(boolean isNull) {
		if (isNull) {
			softViewList.setVisibility(View.GONE);
			null_soft.setVisibility(View.VISIBLE);
		} else {
			softViewList.setVisibility(View.VISIBLE);
			null_soft.setVisibility(View.GONE);
		}
	}
}
