package com.talvifen.media.users.analysis.tool;

import android.content.Context;

import com.talvifen.media.manager.integrate.runninginfo.Config_Report;
import com.talvifen.media.manager.integrate.runninginfo.dao.DatabaseAdapater;
import com.talvifen.media.manager.integrate.runninginfo.entity.ExceptionEntity;
import com.talvifen.media.manager.integrate.runninginfo.entity.Report;
import com.talvifen.media.manager.integrate.runninginfo.tool.ReportBuilder;
import com.talvifen.media.users.analysis.mobilephoneInfo.OnlyOneTime;

import java.util.List;

public class Tool_analysis {

	/**
	 * The app key is kept by OnlyOneTime.
	 */
	public static String getAppKey(Context context) {
		return OnlyOneTime.getAppKey(context);
	}

	/**
	 * 把异常写成XML报告(xmlPath)，并登记到 reports 表等待上传。
	 * 
	 * @return true 报告已生成
	 */
	public static boolean makeExceptionReport(Context context, String xmlPath,
			List<ExceptionEntity> elist) {
		StringBuilder text = new StringBuilder();
		for (ExceptionEntity ee : elist) {
			text.append(ee.getDate()).append(" ").append(ee.getClassName())
					.append("\r\n").append(ee.getType()).append(": ")
					.append(ee.getMessage()).append("\r\n")
					.append(ee.getStack()).append("\r\n");
		}
		if (new ReportBuilder().saveRunningInfoXML2Local(context, xmlPath,
				text.toString(), Config_Report.ReportTypeId_Exception)) {
			new DatabaseAdapater(context).insert(new Report(System
					.currentTimeMillis(), Config_Report.UPLOAD_EXCEPTION,
					xmlPath, Config_Report.TYPE_EXCEPTION));
			return true;
		}
		return false;
	}
}
