/*
 * Downloads an APK described by ApkInfo into getSavePath()/download on a new background thread and
 * reports progress through LoadListener. load waits two seconds, checks external storage, performs
 * an HTTP GET and checks free space against the content length. It writes to a .tmp file that is
 * renamed to .apk when the stream ends. An existing .apk whose length equals the response length
 * is reused without downloading, and apk.path is set before loadComplete.
 */
package com.example.xender.update;

import android.os.Environment;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApkDownLoader {
	
	

	/**
	 * 用于监听下载过程
	 */
	public static interface LoadListener{
		/**
		 * 开始下载
		 * @param info 正在下载的apk
		 */
		public void loadStart(ApkInfo info);
		
		/**
		 * 下载中
		 * @param info 正在下载的apk
		 * @param current apk当前下载的字节数
		 * @param total apk总字节数
		 */
		public void loading(ApkInfo info, long current, long total);
		
		/**
		 * 下载完成
		 * @param info 正在下载的apk
		 */
		public void loadComplete(ApkInfo info);
		/**
		 * 下载失败
		 * @param info 正在下载的apk
		 * @param msg 下载失败信息
		 */
		public void loadFailed(ApkInfo info, String msg);
	}
	public static String getSavePath(){
		return UpdateManager.getExternalStoragePath()+"/Xender";
	}
	
	/**
	 * Returns at once. Every listener call, including loadStart, runs on the new thread, not the
	 * caller's.
	 */
	public static void load(final ApkInfo apk,final LoadListener listener){
		new Thread(){public void run() {
			listener.loadStart(apk);
			InputStream is = null;
			OutputStream os = null;
			try {
				Thread.sleep(2 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				listener.loadFailed(apk, MyApplication.context.getString(MyApplication.resourceExchange.getstring("buding_tip_no_sdcard")));
				return;
			}
			try{
				long current = 0;
				
				HttpClient client = new DefaultHttpClient(); 
			    HttpGet get = new HttpGet(apk.url); 
			    HttpResponse res = client.execute(get);
			    if (res.getStatusLine().getStatusCode()!=HttpStatus.SC_OK){
			    	listener.loadFailed(apk, MyApplication.context.getString
							(MyApplication.resourceExchange.getstring("buding_notification_update_error_title")));
			    	return;
			    }
			    
			    is = res.getEntity().getContent();
			    long total = res.getEntity().getContentLength();
			    	
		    	// total is the entity's reported content length, which HttpEntity gives as -1 when
		    	// unknown; that value is passed to the space check unchanged.
		    	if(!FileUtil.isHaveEnoughSpace(total)){
		    		listener.loadFailed(apk, MyApplication.context.getString
							(MyApplication.resourceExchange.getstring("buding_notification_update_error2")));
		    		return;
		    	}
			    
		    	boolean isNeedLoad = true;
		    	// A trailing ".apk" in any letter case is stripped so the .apk and .tmp names
		    	// share one base. For example, the name "App.APK" gives base ".../download/App",
		    	// which then yields "App.apk" and "App.tmp".
		    	String path = getSavePath()+"/download/"+apk.name;
		    	if(path.toLowerCase().endsWith(".apk"))
		    		path = path.substring(0,path.lastIndexOf("."));
		    	File updateFile = new File(path+".apk");
		    	File downloadDir = new File(getSavePath()+"/download");
		    	// Both target files must resolve inside the download directory. A name containing
		    	// segments such as "../x" fails this check and is reported as failed before any
		    	// file is created.
		    	if(!isInsideDir(downloadDir, updateFile) || !isInsideDir(downloadDir, new File(path+".tmp"))){
		    		listener.loadFailed(apk, MyApplication.context.getString
							(MyApplication.resourceExchange.getstring("buding_notification_update_error_title")));
		    		return;
		    	}
		    	if(!updateFile.getParentFile().exists())
		    		updateFile.getParentFile().mkdirs();
		    	
		    	// File length is the only test, so an existing file whose size equals total is
		    	// treated as complete.
		    	if(updateFile.exists()){//根据文件长度，简单判断是否需要下载
		    		if(updateFile.length()!=total){
		    			updateFile.delete();
		    			updateFile.createNewFile();
		    		}else{
		    			isNeedLoad = false;
		    		}
		    	}
		    		
		    	if(isNeedLoad){
			    	//如果文件存在，删除文件
			    	File updateTempFile = new File(path+".tmp");
			    	
			    	if (updateTempFile.exists()){
			    		updateTempFile.delete();
			    		updateTempFile.createNewFile();
			    	}
			    	os = new FileOutputStream(updateTempFile);
			    	
			    	byte[] buf = new byte[1024];
			    	int len = -1;
			    	long currTime = 0;
			    	// The loop ends when read returns -1 at the end of the stream. Progress is
			    	// reported at most once every two seconds, and because currTime starts at 0
			    	// the first chunk always triggers a report.
			    	while((len = is.read(buf)) > 0){
		    			os.write(buf,0,len);
		    			current+=len;
				    	if((System.currentTimeMillis()-currTime)>2*1000){
				    		currTime = System.currentTimeMillis();
				    		listener.loading(apk, current, total);
				    	}
			    	}
			    	//下载完成
			    	updateTempFile.renameTo(updateFile);
		    	}
		    	
		    	// Set whether or not a download took place, so a reused file still gets its path.
		    	apk.path = path+".apk";
		    	Thread.sleep(2 * 1000);
		    	listener.loadComplete(apk);
			    	
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				listener.loadFailed(apk, MyApplication.context.getString
						(MyApplication.resourceExchange.getstring("buding_notification_update_error_title")));
			} catch (IOException e) {
				e.printStackTrace();
				listener.loadFailed(apk, MyApplication.context.getString
						(MyApplication.resourceExchange.getstring("buding_notification_update_error_title")));
			} catch (InterruptedException e) {
				// If the final pause is interrupted, neither loadComplete nor loadFailed is
				// called.
				e.printStackTrace();
			}
			finally{
	            // Runs on every exit from the try, including the early returns inside it, so any
	            // opened stream is closed.
	            if(is!=null){
	                try {
	                    is.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	            if(os!=null){
	                try {
	                    os.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
			
		};}.start();
	}
	
	/**
	 * Compares canonical paths, so ".", ".." and symbolic links are resolved first. The separator
	 * appended to base keeps a sibling such as "download2" from counting as inside "download".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base + File.separator);
	}
	
}
