/*
 * Shows a screen-style dialog whose layout id and mode are chosen by the caller; the mode selects
 * the title and which extra content gets filled in. NEW_GUIDE loads a local FAQ page into a
 * WebView with a JavaScript bridge, and ABOUT shows the app's version name. CHECKUPDATE and
 * unknown modes leave the layout as inflated. The back button cancels the dialog through the
 * shared onClick.
 */
package com.example.xender.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;

import java.util.Locale;

public class GuideDialog extends AlertDialog implements View.OnClickListener {

	public static final int NEW_GUIDE = 0;
	public static final int ABOUT = 1;
	public static final int CHECKUPDATE = 2;

	private TextView text;
	private Button back;
	private TextView tv_version;

	private int layoutId = -1;
	private int mode = -1;
	private Context mContext;
	private Handler mHandler = new Handler();
	/**
	 * Read once when the dialog is built, so a later language change does not affect which FAQ
	 * page loads.
	 */
	String locale = Locale.getDefault().getLanguage();

	public GuideDialog(Context context, int layoutId, int mode) {
		super(context);
		mContext = context;
		this.layoutId = layoutId;
		this.mode = mode;
		this.setCanceledOnTouchOutside(false);
	}

	public GuideDialog(Context context, int theme, int layoutId, int mode) {
		super(context, theme);
		mContext = context;
		this.layoutId = layoutId;
		this.mode = mode;
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must contain the back button and title view for every mode, since both are
		// looked up unconditionally below.
		setContentView(layoutId);
		back = (Button) findViewById(MyApplication.resourceExchange.getid("buding_set_title_view_back"));
		back.setOnClickListener(this);
		text = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_set_top_textView"));
		showTopTitle(mode);
		initView(mode);
	}

	/**
	 * Called only in ABOUT mode, after tv_version has been found; a NameNotFoundException only
	 * prints its stack trace and leaves the view unchanged.
	 */
	private void setVersion() {
		PackageManager manager = mContext.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			String appVersion = info.versionName;
			tv_version.setTextColor(mContext.getResources().getColor(android.R.color.black));
			tv_version.setText("v" + appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void showTopTitle(int mode) {
		text.setTextColor(mContext.getResources().getColor(android.R.color.black));
		switch (mode) {
			case NEW_GUIDE:
				text.setText(mContext.getResources().getString(MyApplication.resourceExchange.getstring("buding_newbie_guide")));
				break;

			case CHECKUPDATE:
				break;

			case ABOUT:
				text.setText(mContext.getResources().getString(MyApplication.resourceExchange.getstring("buding_about_ours")));
				tv_version = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_about_tv_servios"));
				setVersion();
				break;

			default:
				break;
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled" })
	private void initView(int mode) {
		switch (mode) {
			case NEW_GUIDE:
				final WebView web = (WebView) findViewById(MyApplication.resourceExchange.getid("buding_webView"));
				web.getSettings().setJavaScriptEnabled(true);
				// Pages reach this object as window.demo. clickOnAndroid posts to mHandler so that
				// loadUrl runs on the thread that created the dialog, not on the bridge thread
				// WebView calls it on.
				web.addJavascriptInterface(new Object() {
					public void clickOnAndroid() {
						mHandler.post(new Runnable() {

							public void run() {
								web.loadUrl("javascript:wave()");
							}
						});
					}
				}, "demo");
				// Only a language code of zh picks the Chinese page; every other language gets the
				// English one.
				if ("zh".equals(locale)) {
					web.loadUrl("file:///android_asset/faq_cn/faq.html");
				} else {
					web.loadUrl("file:///android_asset/faq_en/faq.html");
				}
				break;

			default:
				break;
		}
	}

	public void onClick(View v) {
		if (v.equals(back)) {
			cancel();
		}
	}

}
