/*
 * Keeps a log of running information in two places and turns it into queued reports. Text appended
 * through writeRunningStatusIntoInternalStorage builds up under one key of a private
 * SharedPreferences file. restRunningInfoReport later writes that record to an XML file in the app
 * data directory and inserts a reports row pointing at it. It empties the record only after the
 * save succeeds. outputRunningInfo2SD instead appends lines to Installer.txt on external storage,
 * and failures there are logged and broadcast rather than thrown.
 */
package com.talvifen.media.manager.integrate.runninginfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.talvifen.media.manager.integrate.runninginfo.dao.DatabaseAdapater;
import com.talvifen.media.manager.integrate.runninginfo.entity.Report;
import com.talvifen.media.manager.integrate.runninginfo.tool.ReportBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class RunningInfo {


	/**
	 * Sends the message as the "added information" extra of a broadcast with action
	 * com.bj.BJCharge; every file error in this class is reported through here.
	 */
	private static void writeRunningStatusIntoActivityUI(Context context,
			String message) {
		Intent intent = new Intent();
		intent.setAction("com.bj.BJCharge");
		intent.putExtra("added information", message);
		context.sendBroadcast(intent);
	}

	/**
	 * Appends text to the stored record with no separator, so callers must supply their own line
	 * breaks; commit writes synchronously before returning.
	 */
	private static void writeRunningStatusIntoInternalStorage(Context context,
			String text) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				Config_Report.OperationRecordFile, Context.MODE_PRIVATE);
		String oldRecord = sharedPreferences.getString(
				Config_Report.OperationRecordFile_field, "");
		String newRecord = oldRecord + text;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(Config_Report.OperationRecordFile_field,
				newRecord);
		editor.commit();
	}

	public static void verifyFile(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				Config_Report.OperationRecordFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sharedPreferences.edit();
		mEditor.commit();
	}

	public static void outputRunningInfo(Context context, String head,
			String text) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   hh:mm:ss");
		sDateFormat.format(new Date());
	}

	public static void outputRunningInfo2SD(Context context, String text) {
		// The CRLF puts each call's text on its own line in the file.
		text += "\r\n";
		write2SD(context, text);
	}

	/**
	 * Removes Installer.txt from the external storage root so the next write2SD starts a new file;
	 * nothing happens when storage is not mounted.
	 */
	public static void deleteOlderTestFileFromSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 获得SD卡根目录
			File SDFile = Environment.getExternalStorageDirectory();
			File testInformation = new File(SDFile.getAbsolutePath()
					+ File.separator + "Installer.txt");
			// 判断文件是否存在
			if (testInformation.exists()) {
				testInformation.delete();
			}
		}
	}

	/**
	 * The whole file is read and then rewritten as old text plus new text, because write2File
	 * opens it without append mode and so truncates it. If creating a missing file fails, the new
	 * text is dropped.
	 */
	private static void write2SD(Context context, String newStr) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 获得SD卡根目录
			File SDFile = Environment.getExternalStorageDirectory();
			File testFile = new File(SDFile.getAbsolutePath() + File.separator
					+ "Installer.txt");
			String originalStr = "";

			// 判断文件是否存在
			if (!testFile.exists()) {
				try {
					testFile.createNewFile();
				} catch (IOException e) {
					Log.i("SD",
							"Write2SD, create new file failed."
									+ e.getMessage());
					writeRunningStatusIntoActivityUI(
							context,
							"Write2SD, create new file failed."
									+ e.getMessage());
					return;
				}
			} else {
				// 如果有文件就先读它，并且把它原有的数据保存。
				if (testFile.exists()) {
					originalStr = readOriginalText(context, testFile);
				}
			}
			String finalStr = originalStr
					+ EncodingUtils.getString(newStr.getBytes(), "UTF-8");
			write2File(context, testFile, finalStr);
		}
	}
	
	/**
	 * Reads the file in 2048-byte chunks, decodes each chunk with the platform default charset and
	 * concatenates them. If opening or reading fails, it returns whatever was read so far.
	 */
	private static String readOriginalText(Context context, File testFile) {
		String originalStr = "";
		// 读取出来后再重新写原来的数据。
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(testFile);
		} catch (FileNotFoundException e) {
			Log.i("SD", "write2SD, FileInputStream failed.");
			writeRunningStatusIntoActivityUI(context,
					"write2SD, FileInputStream failed.");
			return originalStr;
		}
		int byteCount = 2048;
		byte[] buffer = new byte[byteCount];
		int quantityOfReading = 0;
		// read returns -1 at end of file, which leaves the loop through the else branch; a
		// 5000-byte file takes reads of 2048, 2048 and 904 bytes.
		while (quantityOfReading >= 0) {
			try {
				quantityOfReading = fileInputStream.read(buffer);
			} catch (IOException e1) {
				Log.i("SD", "write2SD, inputStream.read(buffer) failed.");
				writeRunningStatusIntoActivityUI(context,
						"write2SD, inputStream.read(buffer) failed.");
				return originalStr;
			}
			if (quantityOfReading != -1) {
				String str = new String(buffer, 0, quantityOfReading);
				originalStr += str;
			} else {
				break;
			}
		}
		try {
			fileInputStream.close();
		} catch (IOException e1) {
			Log.i("SD", "write2SD, fileInputStream.close() failed.");
			writeRunningStatusIntoActivityUI(context,
					"write2SD, fileInputStream.close() failed.");
		}
		return originalStr;
	}
	
	/**
	 * Replaces the file's contents with newStr in the platform default encoding; if the stream
	 * cannot be opened, nothing is written.
	 */
	private static void write2File(Context context, File testFile, String newStr) {
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(testFile);
		} catch (FileNotFoundException e) {
			Log.i("SD", "write2SD, FileOutputStream failed");
			writeRunningStatusIntoActivityUI(context,
					"write2SD, FileOutputStream failed");
			return;
		}
		try {
			outputStream.write(newStr.getBytes());
			outputStream.close();
		} catch (IOException e) {
			Log.i("SD", "write2SD, outputStream.write failed.");
			writeRunningStatusIntoActivityUI(context,
					"write2SD, outputStream.write failed.");
		}
	}

	/**
	 * Clears the recorded running information.
	 * 
	 * @param context
	 */
	public static void reset(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				Config_Report.OperationRecordFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sharedPreferences.edit();
		mEditor.putString(Config_Report.OperationRecordFile_field, "");
		mEditor.commit();
	}

	/**
	 * Saves the recorded running information as a local XML report, queues it
	 * for upload and clears the record.
	 * 
	 * @param context
	 */
	public static void restRunningInfoReport(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				Config_Report.OperationRecordFile, Context.MODE_PRIVATE);
		String record = sharedPreferences.getString(
				Config_Report.OperationRecordFile_field, "");

		// An empty record means nothing was logged since the last report, so no XML file or
		// reports row is created.
		if (!record.equals("")) {
			// 把record及其它相关信息保存到xml文件
			String path = runningInfo_xml(context);
			if (new ReportBuilder().saveRunningInfoXML2Local(context,
					path, record,
					Config_Report.ReportTypeId_RunningInfo)) { // 保存运行信息到本地成功
				// 把产生的XML路径放到数据库中
				new DatabaseAdapater(context).insert(new Report(System
						.currentTimeMillis(),
						Config_Report.UPLOAD_RUNNING, path,
						Config_Report.TYPE_RUNNINGINFO));

				// Clearing only inside the success branch keeps the record for a later retry when
				// the XML save fails.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(Config_Report.OperationRecordFile_field,
						"");
				editor.commit();
			}
		}
	}

	/**
	 * 生成RunningInfo XML的路径
	 * 
	 * @param context
	 * @return
	 */
	public static String runningInfo_xml(Context context) {
		// The current millisecond time makes each report file name distinct, for example
		// dataDir/running_<millis>.xml.
		return context.getApplicationInfo().dataDir + "/" + "running_"
				+ System.currentTimeMillis() + ".xml";
	}
}
