/*
 * Turns the device into a Wi-Fi hotspot with a random name and serves this app's own installed APK
 * through the embedded HttpServer. onCreate calls onInit, which builds the views and, through
 * dofirst, enables the hotspot, locates the APK with the package manager and starts the server on
 * a background thread. onInitNetAndFile then checks storage and the APK path and sets the status
 * text. onDestroy closes the server socket, which ends the accept loop, and turns the hotspot off.
 */
package com.example.xender.net.wifi;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.base.MyApplication;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class MyHttpServerActivity extends Activity{
	
	private Button buding_back;
	// True means the server is not running, so dofirst starts it; dofirst sets it false after
	// starting.
	private boolean server_status = true;
	
	private String WEB_ROOT;
	// Shown to the user as the address to browse to; HttpServer's ServerSocket binds all
	// interfaces, not this address.
	private String HOST_ADDR = "192.168.43.1";
	
	private TextView msgTV;
	
	private HttpServer httpServer = null;
	
	private WifiManager wifiManager;
	
	private ImageView img;
	private TextView adress;
	private TextView buding_share_wifi_name;
	private ToggleButton  but_start_http;
	
	private String databasepath;
	private String databasefn;
	
	private Handler handler;
	
	private boolean flag = false;
	
	private String wifiname = null;
	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout("buding_share_wifi"));
		
		wifiManager = (WifiManager) getSystemService(this.WIFI_SERVICE);
		databasepath = getFilesDir().getPath();
		databasefn = "/xender.apk";
		
		onInit();
			
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Closing the socket makes the blocked accept in HttpServer.await throw, which ends
			// its loop and its thread.
			if(httpServer != null && httpServer.serverSocket != null && !httpServer.serverSocket.isClosed()){
				httpServer.serverSocket.close();
			}
		} catch (IOException e) {
	    }
		setWifiApEnabled(false);
		if(httpServer != null){
			 try {
				if(httpServer.serverSocket != null){
					httpServer.serverSocket.close();
				}
			   } 
			catch (IOException e) {;}
			img.setVisibility(View.GONE);
			server_status = true;
			msgTV.setText(MyApplication.resourceExchange.getstring("buding_share_wifi_no5"));
		}
		super.onDestroy();
	}
	
	public void onInit(){
		onInitView();
		onInitNetAndFile();
	}
	
	public void onInitView(){
		buding_back = (Button)findViewById(MyApplication.resourceExchange.getid("buding_back"));
		
		buding_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img = (ImageView)findViewById(MyApplication.resourceExchange.getid("buding_share_wifi_img"));
		adress = (TextView)findViewById(MyApplication.resourceExchange.getid("buding_share_wifi_adress"));
		img.setVisibility(View.GONE);
		buding_share_wifi_name = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_share_wifi_name"));
		buding_share_wifi_name.setVisibility(View.GONE);
		msgTV = (TextView) findViewById(MyApplication.resourceExchange.getid("server_msg"));
		// Runs before onInitNetAndFile, so WEB_ROOT is already set when that method checks the
		// file.
		dofirst();
	}
	
	 // Sets WEB_ROOT to the path of this app's installed APK file by matching its package name. It
	 // stays null if no package matches and becomes an empty string if the lookup throws.
	 private void initWebRoot(){
	        WEB_ROOT = null;
	        try {
	            List<PackageInfo> appListInfo = getPackageManager().getInstalledPackages(0);
	            for(PackageInfo info:appListInfo){
	                if(info.applicationInfo.packageName.equals(this.getPackageName())){
	                    WEB_ROOT = info.applicationInfo.sourceDir;
	                    break;
	                }
	            }
	        } catch (Exception e){
	            WEB_ROOT = "";
	            e.printStackTrace();
	        }
	    }
	
	private void dofirst () {
		if(setWifiApEnabled(true)){
			buding_share_wifi_name.setVisibility(View.VISIBLE);
			msgTV.setVisibility(View.VISIBLE);
		}
		if(server_status){
			initWebRoot();
			// httpServer is assigned on the new thread, so it may still be null just after this
			// call, which is why later code checks it for null.
			onInitServer(WEB_ROOT, HOST_ADDR);
		
			img.setVisibility(View.VISIBLE);
			img.setBackgroundResource(MyApplication.resourceExchange.getdrawable("buding_share_adress"));
			adress.setVisibility(View.VISIBLE);
			// The port 3693 here has to agree with HttpServer.PORT.
			adress.setText("http://"+HOST_ADDR + ":" + "3693" + "/");
			server_status = false;
		}
		else{
			if(httpServer != null){
				try {
					httpServer.serverSocket.close();
				} catch (IOException e) {
					;
				}

				img.setVisibility(View.GONE);
				adress.setVisibility(View.GONE);
				server_status = true;
				msgTV.setText(MyApplication.resourceExchange.getstring("buding_share_wifi_no5"));
			}
		}
	}
	
	private void copyFile(){
		try {
                List<PackageInfo> appListInfo = MainActivity.context.getPackageManager().getInstalledPackages(0);
                for(PackageInfo info:appListInfo){
                    if(info.applicationInfo.sourceDir.startsWith("/system/app/")){
                        continue;
                    }         
                    if(info.applicationInfo.packageName.equals(MainActivity.context.getPackageName())){
                        String sourceDir = info.applicationInfo.sourceDir;
                        break;
                    }
                }
		        
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
    // Both branches leave station Wi-Fi disabled before the hotspot call. The hotspot is switched
    // through WifiManager's setWifiApEnabled(WifiConfiguration, boolean), looked up by reflection,
    // and its Boolean result is returned; any exception shows a toast and yields false.
    public boolean setWifiApEnabled(boolean enabled) {
        if(enabled){
            wifiManager.setWifiEnabled(false);
        }
        else if (wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(false);
        }
        Method method;
		try {
			WifiConfiguration configuration = new WifiConfiguration();
			// A new name, "Xender-" plus 0 to 99, is drawn on every call, including when
			// disabling, e.g. "Xender-42".
			wifiname = "Xender-" +new Random().nextInt(100);
			configuration.SSID = wifiname;
			method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			if(!enabled){
				buding_share_wifi_name.setText("");
			}else{
				buding_share_wifi_name.setText(this.getString(MyApplication.resourceExchange.getstring("buding_bluetooth_new2"))+wifiname);
			}
			return (Boolean) method.invoke(wifiManager, configuration, enabled);
		} catch (Exception e) {
			Toast.makeText(this, MyApplication.resourceExchange.getstring("buding_share_wifi_no6"), Toast.LENGTH_SHORT).show();
		}
	    return false;
    }
	
	
	// Only checks that external storage is mounted and that the APK at WEB_ROOT exists, then sets
	// server_status and the message. A null WEB_ROOT from initWebRoot is passed to
	// CreateFile.fileExists as is.
	public void onInitNetAndFile(){
		String dirpath = getSDPath();
		if(dirpath != null){
			Log.e("ip" , "ip:" + HOST_ADDR);
			

			if(CreateFile.fileExists(WEB_ROOT)){
				server_status = true;
				msgTV.setText(MyApplication.resourceExchange.getstring("buding_share_wifi_no5"));
			}
			else{
				server_status = false;
				msgTV.setText("Create file fail.");
			}
		}
		else{
			server_status = false;
			msgTV.setText("No sdcard OR No ip address.");
		}
		Log.e("WEB_ROOT" , "WEB_ROOT:" + WEB_ROOT);
    }
	
	public void onInitServer(final String web_root, final String host_addr){
		// await blocks on accept, so it runs on its own thread instead of the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpServer = new HttpServer(web_root, host_addr);
				httpServer.await();
			}
		}).start();
	}
	
	// Returns the external storage root when it is mounted, else null; the caller uses it only as
	// a presence check.
	public String getSDPath() { 
		boolean sdCardExist = Environment.getExternalStorageState()   
                            .equals(android.os.Environment.MEDIA_MOUNTED);    
		if(sdCardExist)   
     	    return Environment.getExternalStorageDirectory().toString();      
     	else   
     		return null;
	}  
}
