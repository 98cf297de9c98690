/*
 * Puts a terms-of-service screen before the app and then routes to the next activity. onCreate
 * reads the isNeedShow flag from the terms_of_service preferences. When the flag is false, the
 * default on first launch, the terms appear with agree and refuse buttons; when it is true,
 * onCreate goes straight to enter(). enter() shows the welcome layout and parses a share intent.
 * After 100 ms on a Timer thread it waits up to about three seconds for the phone data to load,
 * then picks a target by MyApplication.checkPWD().
 */
package com.example.xender.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.PhoneData;
import com.example.xender.model.ShareBiz;

import java.util.Timer;
import java.util.TimerTask;

public class MainWelcomeActivity extends Activity implements android.view.View.OnClickListener
{
	private Button btn_agree, btn_refuse;
	private CheckBox checkBox;
	private final String tag = "WelcomeActivity";
	private String intentFilePath;
	private SharedPreferences sp;
	
	private final String SHARE_NAME="terms_of_service";
	private final String SHARE_KEY="isNeedShow";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		sp = getSharedPreferences(SHARE_NAME, MODE_PRIVATE);
		if (!sp.getBoolean(SHARE_KEY, false))
		{
			setContentView(MyApplication.resourceExchange.getlayout("buding_activity_service"));
			initService();
		}
		else
		{
			enter();
		}
	}

	boolean isFirstVisit;

	private void enter()
	{
		setContentView(MyApplication.resourceExchange.getlayout("buding_main_welcome"));
		ShareBiz biz = new ShareBiz();
		intentFilePath = biz.parseShareIntent(getIntent());
		 Timer timer=new Timer();
		 timer.schedule(new TimerTask()
		 {
			  public void run()
			  {
				  	PhoneData phoneData=MyApplication.getInstance().getPhoneData();
					int count=0;
					// Each completed one-second sleep adds 1, so if the data never loads the loop
					// stops after 3 sleeps; an interrupted sleep does not count.
					while(!phoneData.isLocalLoaded()&&count!=3)
					{
						try
						{
							Thread.sleep(1000);
							count++;
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				       Intent in=null;
				        // Results 1 and 3 both open MainActivity; any value outside 0 to 3 exits
				        // the process with status 20 before startActivity is reached.
				        switch(MyApplication.checkPWD())
				        {
				        case 0:
				        	in = new Intent(MainWelcomeActivity.this, GuideActivity.class);
				        	break;
				        case 1:
				        	in = new Intent(MainWelcomeActivity.this, MainActivity.class);
				        	break; 
				        case 2:
				        	in = new Intent(MainWelcomeActivity.this, PassWordActivity.class);
				        	break;
				        case 3:
				        	in = new Intent(MainWelcomeActivity.this, MainActivity.class);
				        	break;
				        default:
				        	System.exit(20);
				        	break;
				        }
						startActivity(in);
						finish();
			  }
		},100);
		
	}

	private void initService()
	{
		TextView tv = (TextView) findViewById(MyApplication.resourceExchange.getid("tv_main_service"));
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		btn_agree = (Button) findViewById(MyApplication.resourceExchange.getid("btn_agree"));
		btn_agree.setOnClickListener(this);
		btn_refuse = (Button) findViewById(MyApplication.resourceExchange.getid("btn_refuse"));
		btn_refuse.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(MyApplication.resourceExchange.getid("checkbox"));
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(btn_agree))
		{
			SharedPreferences.Editor editor = sp.edit();
			// Stores the checkbox state, not a fixed true: agreeing with the box unticked enters
			// now but shows the terms again on the next launch.
			editor.putBoolean(SHARE_KEY, checkBox.isChecked());
			editor.commit();
			enter();
		}
		else if (v.equals(btn_refuse))
		{
			// Nothing is saved, so the terms screen appears again on the next launch.
			finish();
			return;
		}
	}

}
