/*
 * Writes a string or byte payload to a report file in the app's files directory. Once the file
 * exists, it inserts a Report row through DatabaseAdapater built from the current time,
 * Config_analysis.UPLOAD_USERINFO, the path and Config_Report.TYPE_USERINFO. The path is fixed at
 * construction, so every call on one instance targets the same file. Each buildReport runs
 * createFile, then the matching writer, then an existence check, and an I/O failure is saved
 * through ExceptionManager and returns false.
 */
package com.talvifen.media.users.analysis.buildreport;

import android.content.Context;

import com.talvifen.media.manager.integrate.runninginfo.Config_Report;
import com.talvifen.media.manager.integrate.runninginfo.ExceptionManager;
import com.talvifen.media.manager.integrate.runninginfo.dao.DatabaseAdapater;
import com.talvifen.media.manager.integrate.runninginfo.entity.Report;
import com.talvifen.media.users.analysis.Config_analysis;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 将数据写入报告文件中，供数据上传组件使用。
 */
public class ReportBuilder {

	String filePath;
	Context context;

	/**
	 * 构造ReportBuilder填写文件存放路径
	 * 
	 * @param context
	 */
	public ReportBuilder(Context context) {
		// The path is chosen once from the clock, so two builders created in the same millisecond
		// share a file.
		filePath = userInfo_xml(context);
		this.context = context;
	}

	/**
	 * 传入的数据写入报告文件中。
	 * 
	 * @param data
	 * @return true，写入成功，再供后续组件使用。 false，写入失败
	 */
	public boolean buildReport(String data) {
		if (createFile()) {
			if (writeData2File(data)) {
				File file = new File(filePath);
				// A Report row is inserted on every successful call, so two calls on one instance
				// add two rows pointing at the same file.
				if (file.exists()) {
					new DatabaseAdapater(context).insert(new Report(System
							.currentTimeMillis(),
							Config_analysis.UPLOAD_USERINFO, filePath, Config_Report.TYPE_USERINFO));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Follows the same flow as the string overload, but its writer replaces the file's contents
	 * instead of appending to them.
	 */
	public boolean buildReport(byte[] data) {
		if (createFile()) {
			if (writeData2File(data)) {
				File file = new File(filePath);
				if (file.exists()) {
					new DatabaseAdapater(context).insert(new Report(System
							.currentTimeMillis(),
							Config_analysis.UPLOAD_USERINFO, filePath, Config_Report.TYPE_USERINFO));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 创建报告文件
	 * 
	 */
	private boolean createFile() {
		File file = new File(filePath);
		// An existing file is reused. The boolean from createNewFile is ignored, so only an
		// IOException counts as failure.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				new ExceptionManager().saveException(context, this.getClass(),
						e);
				return false;
			}
		}
		return true;
	}

	/**
	 * 追加写入数据到报告文件
	 * 
	 * @param data
	 */
	private boolean writeData2File(String data) {
		FileWriter fw = null;
		BufferedWriter output = null;
		try {
			// Append mode: repeated string writes on one instance accumulate in the same file.
			fw = new FileWriter(filePath, true);
			output = new BufferedWriter(fw);
			output.write(data);
			output.flush();
			output.close();
			fw.close();
		} catch (IOException e) {
			new ExceptionManager().saveException(context, this.getClass(), e);
			try {
				if (output != null) {
					output.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e1) {
				new ExceptionManager().saveException(context, this.getClass(),
						e1);
			}
			return false;
		}
		return true;
	}

	private boolean writeData2File(byte[] data) {

		File file = new File(filePath);
		FileOutputStream os = null;
		try {
			// Opened without the append flag, so any earlier content of the file is truncated.
			os = new FileOutputStream(file);
			os.write(data);
			os.flush();
		} catch (FileNotFoundException e) {
			new ExceptionManager().saveException(context, this.getClass(), e);
			return false;
		} catch (IOException e) {
			new ExceptionManager().saveException(context, this.getClass(), e);
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					new ExceptionManager().saveException(context,
							this.getClass(), e);
				}
			}
		}
		return true;
	}

	/**
	 * 返回报告文件路径
	 */
	private String userInfo_xml(Context context) {
		// For example, time 12345 gives the files directory plus "/userInfo_m_12345".
		return context.getFilesDir() + "/userInfo_m_"
				+ System.currentTimeMillis();
	}

}
