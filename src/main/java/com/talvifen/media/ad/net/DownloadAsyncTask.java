/*
 * Downloads one FileDownload's URL to its local path on an AsyncTask worker thread and shows its
 * progress in a notification. doInBackground waits while more than two tasks are downloading,
 * streams the file in chunks of up to 1 KB through a RandomAccessFile, and publishes a percentage
 * after each chunk and 101 at the end. onPreExecute and onProgressUpdate create and update the
 * MyDownNotificationUtil. onPostExecute treats a non-null result as success: it records the app
 * and starts its install. A null result stores the download in SoftDownErrDao. pause(), resume()
 * and cancel() only change status, which the read loop checks on each pass.
 */
package com.talvifen.media.ad.net;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.talvifen.media.ad.bean.SoftDownInfo;
import com.talvifen.media.ad.dao.SoftDownDao;
import com.talvifen.media.ad.dao.SoftDownErrDao;
import com.talvifen.media.ad.receiver.AppInstallListener;
import com.talvifen.media.ad.util.AllUtil;
import com.talvifen.media.ad.util.InstallApk;
import com.talvifen.media.ad.util.InstallNotificationUtil;
import com.talvifen.media.ad.util.MyDownNotificationUtil;
import com.talvifen.media.manager.integrate.send.BootService;
import com.talvifen.media.users.analysis.DataCollect;
import com.talvifen.media.util.Mylog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {
	

	private FileDownload mFileDownload;
	private int size;
	private int downloaded;
	/**
	 * Created in onPreExecute, which runs before any progress or result callback, so onPostExecute
	 * can use it without a null check.
	 */
	MyDownNotificationUtil notification;

	public final static int START = -1;
	public final static int DOWNLOADING = 0;
	public final static int PAUSED = 1;
	public final static int COMPLETE = 2;
	public final static int CANCELLED = 3;
	public final static int ERROR = 4;
	private static String TAG = "DownloadAsyncTask";

	/**
	 * Indexed by status: DOWNLOADING 0 maps to "Downloading" and ERROR 4 to "Error". START (-1)
	 * has no entry.
	 */
	public static final String STATUSES[] = { "Downloading", "Paused",
			"Complete", "Cancelled", "Error" };
	private static final int MAX_BUFFER_SIZE = 1024;
	private int status = -2;
	public static Object obj = new Object();
	/**
	 * 当前正在下载的任务数
	 */
	public static int TASK_COUNT = 0;
	public static int TASK_COMPLETE_COUNT = 0;

	private long startTime = 0;

	public DownloadAsyncTask(FileDownload fileDownload) {
		mFileDownload = fileDownload;
		size = -1;
		status = DOWNLOADING;
	}

	public String getUrl() {
		if (mFileDownload != null) {
			return mFileDownload.getDownloadurl();
		} else {
			return null;
		}
	}

	public int getSize() {
		return size;
	}

	/**
	 * Formats the elapsed milliseconds as a GMT time of day, so 75000 ms prints as 00:01:15; a
	 * duration of 24 hours or more wraps around.
	 */
	public String getEllapsedTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar cal = Calendar.getInstance();
		long end = cal.getTimeInMillis();
		long duration = end - startTime;
		cal.setTimeInMillis(duration);
		return dateFormat.format(cal.getTime());
	}

	public float getSpeed() {
		// Integer division happens before the float conversion, so 1500 bytes count as 1.0 KB;
		// 2048 bytes over 2 whole seconds gives 1.0 KB/s.
		float downKB = downloaded / 1024;
		Calendar cal = Calendar.getInstance();
		long end = cal.getTimeInMillis();
		long duration = (end - startTime) / 1000;
		return downKB / duration;
	}

	public String getRemainingTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar cal = Calendar.getInstance();
		// Remaining KB divided by KB per second, then times 1000 for milliseconds: size 10240,
		// downloaded 2048 at 1 KB/s gives 8000 ms, printed as 00:00:08.
		float remaining = (size - downloaded) / 1024;
		float v = remaining / getSpeed() * 1000;
		long duration = (long) v;
		cal.setTimeInMillis(duration);
		return dateFormat.format(cal.getTime());
	}

	/**
	 * The read loop stops at its next pass. Because status is then not DOWNLOADING, doInBackground
	 * returns null and onPostExecute takes the failure branch.
	 */
	public void pause() {
		status = PAUSED;
	}

	public void resume() {
		status = DOWNLOADING;
	}

	public void cancel() {
		status = CANCELLED;
	}

	public int getDownStatus() {
		return status;
	}

	public FileDownload getmFileDownload() {
		return mFileDownload;
	}

	@Override
	protected String doInBackground(String... params) {
		// Wait while more than two tasks are downloading
		while (TASK_COUNT > 2) {
			Log.e("", "TASK_COUNT is " + TASK_COUNT);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Counted only after the wait, so at most about three tasks pass the wait together, though
		// the check and the increment are separate steps.
		TASK_COUNT++;
		// Reset on every run, so downloaded is 0 and the file is always rewritten from its start.
		size = -1;
		startTime = 0;
		downloaded = 0;
		RandomAccessFile randomAccessFile = null;
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		Mylog.e("", "start down "+mFileDownload.getDownloadurl());
		try {
			urlConnection = WoConfiguration.getInstance()
					.getHttpURLConnection(mFileDownload.getDownloadurl(),"GET",		
							"application/x-www-form-urlencoded", "");
			// Redirects are not followed, so a 3xx response fails the HTTP_OK check and the method
			// returns null.
			urlConnection.setInstanceFollowRedirects(false);

			if (status >= ERROR) {
				return "success";
			} else {
				// Connect
				urlConnection.connect();
				// Get the content length.
				int contentLength = urlConnection.getContentLength();
				// Only a length of 0 is rejected. An unknown length of -1 passes, which makes size
				// 0 + -1 = -1, so progress stays 0 and the buffer stays at 1024 bytes.
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK && contentLength != 0) {
					Mylog.e("", "contentLength is " + contentLength);
					// Initialize the size parameter if it hasn't been set.
					if (size == -1) {
						size = downloaded + contentLength;
					}

					// Set start time.
					if (startTime == 0) {
						Calendar cal = Calendar.getInstance();
						startTime = cal.getTimeInMillis();
					}

					// Open file and seek to the downloaded position.
					randomAccessFile = new RandomAccessFile(
							mFileDownload.getLocalpath(), "rw");
					randomAccessFile.seek(downloaded);

					// Get input stream.
					inputStream = urlConnection.getInputStream();
					while (status == DOWNLOADING) {
						/*
						 * Size buffer according to how much of the file is left
						 * to download.
						 */
						byte buffer[];
						// The last chunk gets a smaller buffer: with size 2500 and 2048
						// downloaded, it is 452 bytes. Once downloaded equals size, the buffer has
						// length 0.
						if (size == -1 || size - downloaded > MAX_BUFFER_SIZE) {
							buffer = new byte[MAX_BUFFER_SIZE];
						} else {
							buffer = new byte[size - downloaded];
						}

						// Read from server into buffer.
						int read = inputStream.read(buffer);
						// A zero-length buffer ends the loop, because read on an empty array
						// returns 0 and never -1.
						if (read == -1 || buffer.length == 0) {
							break;
						}
						// Write buffer to file.
						randomAccessFile.write(buffer, 0, read);
						downloaded += read;
						// Percentage of the known size: 512 of 2048 bytes gives 25.
						int progress = size == -1 ? 0 : (int) (downloaded * 100f / size);
						publishProgress(progress);
					}
					if (status == DOWNLOADING) {
						// 101, one past any real percentage, marks completion; onProgressUpdate
						// passes it on to updateNotification.
						publishProgress(101);
						return "success";
					}
				} 
			}
		} catch (Exception e) {
			Mylog.e("", "download error " + e.getMessage());
		} finally {
			// Runs on every return path, including the early return and exceptions, so a waiting
			// task can take the freed slot.
			TASK_COUNT--;
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (Exception e) {
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		// Reached after an exception, a non-200 or zero-length response, or a loop stopped by
		// pause or cancel.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The success order is: update the notification, change the file mode, register an install
		// notification in AppInstallListener.installNotification, start the install, report
		// op_download_finish, record the app in SoftDownDao, then remove its rows from the failure
		// table.
		if (result != null) {
			//删除通知栏下载中提醒
			notification.showDownedNotification(BootService.ctx,
					mFileDownload.getLocalpath());
			AllUtil.changeMod(mFileDownload.getLocalpath());
			//设置通知栏安装提醒
			InstallNotificationUtil installNotification = new InstallNotificationUtil(mFileDownload);
			installNotification.showDownedNotification(BootService.ctx);
			AppInstallListener.installNotification.add(installNotification);
			InstallApk.install(BootService.ctx, new File(mFileDownload.getLocalpath()));
			DataCollect.submitUserBehavior(BootService.ctx,
					"op_download_finish",
					"info_data_notification",
					mFileDownload.getAdvId());
			SoftDownInfo entity = new SoftDownInfo();
			entity.setAdvId(mFileDownload.getAdvId());
			entity.setSoftId(mFileDownload.getSoftId());
			entity.setPackageName(mFileDownload.getPackageName());
			SoftDownDao.addSoft(BootService.ctx, entity);
			
			//在下载错误的app中删除刚下载完成的
			SoftDownErrDao.deleteByPackage(BootService.ctx, mFileDownload.getPackageName());
		} else {
			//显示app下载失败
			notification.showDownedNotification(BootService.ctx,
					mFileDownload.getLocalpath());
			Toast.makeText(BootService.ctx,
					mFileDownload.getShowName() + "下载失败，下次WIFI环境下自动下载!", Toast.LENGTH_LONG).show();
			// The whole FileDownload is stored, so SoftDownErrDao.getAllSoft can rebuild it with
			// its url and local path for a later attempt.
			SoftDownErrDao.addErrSoft(BootService.ctx, mFileDownload);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// If no notification exists yet, this call creates it and the value it carries is not
		// shown; later calls pass values[0] on to updateNotification.
		if (notification == null) {
			notification = new MyDownNotificationUtil();
			notification
					.showDowningNotification(
							BootService.ctx,
							mFileDownload.getShowName() == null ? mFileDownload
									.getLocalpath() : mFileDownload
									.getShowName());
		} else {
			notification.updateNotification(values[0]);
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (notification == null) {
			notification = new MyDownNotificationUtil();
			notification
					.showDowningNotification(
							BootService.ctx,
							mFileDownload.getShowName() == null ? mFileDownload
									.getLocalpath() : mFileDownload
									.getShowName());
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * Returns the existing file's length cast to int, or 0 when the file does not exist.
	 */
	public int getFileDownloadedSize(String filepath) {
		File f = new File(filepath);
		if (f.exists()) {
			return (int) f.length();
		} else {
			return 0;
		}
	}

}
