/*
 * Downloads one picture described by a FileDownload on a background thread and writes it to that
 * object's local path. Then, on the main thread, it records the file through PicDownDao and, for
 * which values 1 or 2, broadcasts its completion. The state lives in the static status field,
 * which every instance shares: each constructor resets it to DOWNLOADING and counts the task, and
 * the read loop runs only while it stays DOWNLOADING. A "success" result is the only one
 * onPostExecute acts on; any null result ends the task silently.
 */
package com.talvifen.media.ad.net;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.talvifen.media.ad.dao.PicDownDao;
import com.talvifen.media.manager.integrate.send.BootService;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Calendar;

public class PicDownloadAsyncTask extends AsyncTask<String, Integer, String> {
	private static String TAG = "DownloadAsyncTask";
	public static final int DOWNLOADING = 0;
	public static final int PAUSED = 1;
	public static final int COMPLETE = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;

	public static final int START = -1;
	
	public static final String LOCALPATH = "localpath";
	public static final String WHICH = "which";

	// 为1或2时下载完成后发送广播
	private int which;

	/**
	 * Indexed by the state constants 0 to 4, so STATUSES[COMPLETE] is "Complete". START and the
	 * initial -2 have no entry.
	 */
	public static final String[] STATUSES = { "Downloading", "Paused",
			"Complete", "Cancelled", "Error" };

	private static int status = -2;
	
	private String localPath;

	private static final int MAX_BUFFER_SIZE = 1024;
	public static Object obj = new Object();

	public static int TASK_COUNT = 0;
	public static int TASK_COMPLETE_COUNT = 0;

	private FileDownload mFileDownload;

	private int size;
	private int downloaded;
	private long startTime = 0;

	private String softId;
	

	public PicDownloadAsyncTask(FileDownload fileDownload, int which,String softId) {
		this.mFileDownload = fileDownload;
		this.size = -1;
		this.softId = softId;
		
		status = DOWNLOADING;
		TASK_COUNT++;
		this.which = which;
	}
	
	public String getUrl(){
		if(mFileDownload != null){
			return mFileDownload.getDownloadurl();
		}
		return null;
	}

	public static int getDownStatus() {
		return status;
	}


	public FileDownload getmFileDownload() {
		return mFileDownload;
	}

	/**
	 * Any exception, including one from a null connection returned by WoConfiguration, lands in
	 * the catch and yields null. Both streams are closed in finally whatever the outcome.
	 */
	@Override
	protected String doInBackground(String... sParm) {

		RandomAccessFile outputStream = null;
		InputStream inputStream = null;
		try {
			// 初始化数据
			size = -1;
			startTime = 0;
			downloaded = 0;

			// Open connection to URL.
			HttpURLConnection conn = WoConfiguration.getInstance()
					.getHttpURLConnection(mFileDownload.getDownloadurl(),
							"GET", "application/x-www-form-urlencoded", "");

			conn.setInstanceFollowRedirects(false);

			// -----------------
			// 状态大于等于4 就不下载了
			if (status >= ERROR) {
				return null;
			}

			conn.connect();

			// 接收到的文件大小
			int contentLength = conn.getContentLength();
			// A zero-length response returns before any file is opened. An unknown length of -1
			// leaves size at -1, so reads continue until the stream ends.
			if (contentLength == 0) {
				return null;
			}
			if (size == -1) {
				size = downloaded + contentLength;
			}

			if (startTime == 0) {
				startTime = Calendar.getInstance().getTimeInMillis();
			}

			// 获取当前文件的引用
			outputStream = new RandomAccessFile(
					mFileDownload.getLocalpath(), "rw");
			outputStream.seek(downloaded);

			// Assign input stream to read from remote file.

			inputStream = conn.getInputStream();

			// -----------------
			while (status == DOWNLOADING) {
				/* Size buffer according to how much of the file is left to download. */
				byte buffer[];
				// Caps each read at 1024 bytes and shrinks the last one to what remains. For size
				// 2500 the buffers are 1024, 1024 and 452, and once downloaded equals size the
				// zero-length buffer ends the loop.
				if (size == -1 || size - downloaded > MAX_BUFFER_SIZE) {
					buffer = new byte[MAX_BUFFER_SIZE];
				} else {
					buffer = new byte[size - downloaded];
				}

				// Read from server into buffer.
				int read = inputStream.read(buffer);
				if (read == -1 || buffer.length == 0)
					break;
				outputStream.write(buffer, 0, read);
				downloaded += read;
				// Percentage of the known size; for example, 1024 of 2500 gives 40.
				int p = (int) ((downloaded * 100.0f) / size);

				// 发送进度
				publishProgress(p);

			}
			if (status == DOWNLOADING) {
				// 101 lies past any real percentage and marks completion. It is published only
				// when the loop ended with status still DOWNLOADING.
				publishProgress(101); // 更新进度
				return "success";
			}

			// -------------------
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close file.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}

			// Close connection to server.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			return;
		}

		// 下载完一张图片插入数据库
		PicDownDao.addPic(
				BootService.ctx,
				mFileDownload.getLocalpath(),
				mFileDownload.getDownloadurl());
		
// Other which values store the picture without announcing it.
if(which == 1 || which == 2)
{
		sendBroadCast(BootService.ctx);
}

	}

	@Override
	protected void onProgressUpdate(Integer... p) {
		super.onProgressUpdate(p);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Called on the UI thread after the task has been cancelled.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	// 获取文件当前大小
	public int getFileDownloadedSize(String filepath) {
		File file = new File(filepath);

		if (file.exists())
			return (int) file.length();
		else
			return 0;
	}
	
	public void sendBroadCast(Context context)
	{
		if(context != null)
		{
		// Receivers get which, the softId under "pic_load_finish_id" and the local path. A null
		// context sends nothing.
		Intent intent = new Intent("com.android_comment.pic_load_finish");
		intent.putExtra(WHICH, which);
		intent.putExtra("pic_load_finish_id", softId);
		intent.putExtra(LOCALPATH, mFileDownload.getLocalpath());
		context.sendBroadcast(intent);
		}
	}

}
