/*
 * Pages through guide images one at a time: tapping the image moves forward, the pre button moves
 * back, and the back button or a tap on the last image leaves. MyApplication.checkPWD() picks the
 * mode. A result of 0 gives four images set straight as view backgrounds, with the pre button
 * hidden. Any other value gives seven images loaded through Universal Image Loader, with the pre
 * button visible. initView fills list through setPic and resets the static index to 0, and onClick
 * reads isFirst to choose how each image is drawn. Every key press is consumed, so the hardware
 * back key does not leave the screen.
 */
package com.example.xender.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.adapter.NewUserGuideAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewUserGuideActivity extends BaseActivity implements View.OnClickListener
{
    private Button back,buding_newuserguide_pre;
    private ViewPager pager;
    private NewUserGuideAdapter adapter; 
    /**
     * Static, so shared by all instances; initView sets it to 0 on each create.
     */
    private static int index; 
	private  int[] list;
	/**
	 * True only when checkPWD() returned 0 in initView, which selects the background-resource
	 * branch of onClick.
	 */
	private boolean isFirst;
	private ImageView buding_newguide_img;
	private DisplayImageOptions options;
	private ImageLoader loader;
	public static NewUserGuideActivity newUserGA;
    @Override  
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	setContentView(MyApplication.resourceExchange.getlayout("buding_newuserguide"));
    	isFirst=false;
    	newUserGA=this;
    	loader=ImageLoader.getInstance();
    	// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888; images are cached in memory
    	// only, and the failed image stands in for an empty URI or a load error.
    	options=new DisplayImageOptions.Builder()  
		.showImageOnLoading(MyApplication.resourceExchange.getdrawable("buding_isloding"))  
		.showImageForEmptyUri(MyApplication.resourceExchange.getdrawable("buding_image_load_failed_two"))  
		.showImageOnFail(MyApplication.resourceExchange.getdrawable("buding_image_load_failed_two"))  
		.cacheInMemory(true)  
		.cacheOnDisc(false)  
		.considerExifParams(true)  
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();  
    	initView(); 
    }
	private void initView()
	{
		    	back=(Button) findViewById(MyApplication.resourceExchange.getid("buding_newuserguide_back"));
		    	back.setOnClickListener(this);
		    	buding_newuserguide_pre=(Button) findViewById(MyApplication.resourceExchange.getid("buding_newuserguide_pre"));
		    	buding_newuserguide_pre.setOnClickListener(this);
		    	// Called after the pre button is found, so setPic's null checks pass and its
		    	// visibility gets set.
		    	setPic();
		    	index=0;
		    	buding_newguide_img=(ImageView) findViewById(MyApplication.resourceExchange.getid("buding_newguide_img"));
		    	if(MyApplication.checkPWD()==0)
		    	{
		    		isFirst=true;
		    		buding_newguide_img.setBackgroundResource(list[0]);
		    	}
		    	else
		    	{
		    		loader.displayImage("drawable://"+list[0], buding_newguide_img, options);
		    	}
		    	buding_newguide_img.setOnClickListener(this);
		    	index=0;
	}
	private void setPic()
	{
    	if(MyApplication.checkPWD()==0)
    	{
			  list=new int[]{
					    	MyApplication.resourceExchange.getdrawable("buding_gride1"),
					    	MyApplication.resourceExchange.getdrawable("buding_gride2"),
					    	MyApplication.resourceExchange.getdrawable("buding_gride3"),
					    	MyApplication.resourceExchange.getdrawable("buding_gride4")
			    };
			if(buding_newuserguide_pre!=null)
			buding_newuserguide_pre.setVisibility(View.GONE);
    	}
    	else
    	{
			list=new int[]{
					    	MyApplication.resourceExchange.getdrawable("buding_gride1"),
					    	MyApplication.resourceExchange.getdrawable("buding_gride2"),
					    	MyApplication.resourceExchange.getdrawable("buding_gride3"),
					    	MyApplication.resourceExchange.getdrawable("buding_gride4"),
					    	MyApplication.resourceExchange.getdrawable("buding_gride5"),
					    	MyApplication.resourceExchange.getdrawable("buding_gride6"),
					    	MyApplication.resourceExchange.getdrawable("buding_gride7")
		    		};
				if(buding_newuserguide_pre!=null)
					buding_newuserguide_pre.setVisibility(View.VISIBLE);
    	}
	} 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    { 
        return true; 
    }
	@Override
	public  void onClick(View v)
	{
			if(isFirst)
			{
				if(v.equals(back))
				{  
					// Only when checkPWD() is 0 does leaving open MainActivity; otherwise the
					// activity just finishes. Reaching the main screen ends the first run.
					if(MyApplication.checkPWD()==0)
					{
						Intent in = new Intent(NewUserGuideActivity. this, MainActivity.class);
						getSharedPreferences("userInformation", MODE_PRIVATE).edit().putBoolean("isfirstrun", false).commit();
						this. startActivity(in);
					} 
					this.finish();
				}
				else if(v.equals(buding_newguide_img))
				{
					// With four images, taps move index from 0 to 1, 2 and 3; a tap at 3, the last
					// index, clicks back instead.
					if(index!=list.length-1)
					{
						index++; 
						buding_newguide_img.setBackgroundResource(list[index]);
					}
					else
					{
						back.performClick();
					}
				}
				else if(v.equals(buding_newuserguide_pre))
				{
					// At index 0 the pre button does nothing.
					if(index-1>=0)
					{
						index--;
						buding_newguide_img.setBackgroundResource(list[index]);
					}
				}
			}
			else
			{
				if(v.equals(back))
				{
					// Here checkPWD() is read again at click time; if it is now 0, MainActivity
					// opens without the isfirstrun flag being written.
					if(MyApplication.checkPWD()==0)
					{
						Intent in = new Intent(NewUserGuideActivity. this, MainActivity.class);
						this. startActivity(in);
					} 
					this.finish(); 
				}
				else if(v.equals(buding_newguide_img))
				{
					if(index!=list.length-1)
					{
						index++; 
						loader.displayImage("drawable://"+list[index], buding_newguide_img, options);
					}
					else
					{
						back.performClick();
					}
				}
				else if(v.equals(buding_newuserguide_pre))
				{
					if(index-1>=0)
					{
						index--;
						loader.displayImage("drawable://"+list[index], buding_newguide_img, options);
					}
				}
			}
		}
}
