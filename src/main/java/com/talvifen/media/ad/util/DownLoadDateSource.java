/*
 * Downloads a file over HTTP on a background thread into a temporary .apk file, then opens the
 * system package installer on it. One lazily created shared instance holds tempFile. The download
 * task writes that field and install(Context) reads it, so the installer always gets the file last
 * created by a download task. onPostExecute hands the result back on the main thread before the
 * install starts.
 */
package com.talvifen.media.ad.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadDateSource {
	private static DownLoadDateSource downLoadDateSource;
	private File tempFile;
	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private DownLoadDateSource(){}
	
	/**
	 * Creates the single instance on the first call. The second null check inside the lock stops
	 * two threads from each creating one.
	 */
	public static DownLoadDateSource getInstance(){
		if(null == downLoadDateSource){
			synchronized (DownLoadDateSource.class) {
				if(null == downLoadDateSource){
					downLoadDateSource = new DownLoadDateSource();
				}
			}
		}
		return downLoadDateSource;
	}

	public void getDataSource(final Context context,final String strUrl) {
		new AsyncTask<String, Boolean, Boolean> () {
			protected Boolean doInBackground(String... params) {
				boolean result = false;
				URL url = createUrl(strUrl);
				if(null == url){
					result = false;
				}else{
					try {
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.connect();
						InputStream is = conn.getInputStream();
						if (null != is) {
							conn.getResponseCode();
							int tempLength = 0;
							byte[] temp = new byte[1024];
							int end = strUrl.lastIndexOf(".") > strUrl.lastIndexOf("/") ? strUrl.lastIndexOf(".") : strUrl.length();
							String prefix= strUrl.substring(strUrl.lastIndexOf("/"), end);
							String suffix = ".apk";
							tempFile = File.createTempFile(prefix, suffix, new File(PhoneUtil.getExterAPKPath()));
							FileOutputStream fo = new FileOutputStream(tempFile);
							// read returns -1 at end of stream, which ends the copy loop.
							while ((tempLength = is.read(temp)) > 0) {
								fo.write(temp, 0, tempLength);
							}
							fo.close();
							is.close();
						}
						// result is true whenever no IOException was thrown.
						result =  true;
					} catch (IOException e) {
						Log.e("========", "IOException ----" + e.getMessage());
						result = false;
					}
				}
				return result;
			}
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result){
					install(context);
				}
			}

		}.execute(strUrl);
	}
	
	public void install(Context context){
		install(context, tempFile);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer. With a null context
	 * nothing is started.
	 */
	public static void install(Context context, File file){
		Intent it=new Intent(Intent.ACTION_VIEW);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		if(null != context){
			context.startActivity(it);
		}
	}
	/**
	 * Returns null for a malformed string, or for one that URLUtil.isNetworkUrl rejects because
	 * its scheme is not http or https.
	 */
	private URL createUrl(String strUrl){
		URL url = null;
		try {
			url = new URL(strUrl);
			if(!URLUtil.isNetworkUrl(strUrl)){
				url = null;
			}
		} catch (MalformedURLException e) {
		}
		return url;
	}
}
