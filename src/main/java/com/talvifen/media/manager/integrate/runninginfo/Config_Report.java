/*
 * Holds shared constants for running-info and exception reporting. These are the upload endpoints
 * stored with each queued report row, and the SharedPreferences file and key names under which
 * RunningInfo keeps its accumulated record. They also include the report type ids passed to the
 * XML builder, network state codes, and the integers written to the type column of the reports
 * table.
 */
package com.talvifen.media.manager.integrate.runninginfo;

public class Config_Report {
	public static final String UPLOAD_RUNNING = "http://203.0.113.10:8024/Report_Running.ashx";
	public static final String UPLOAD_EXCEPTION = "http://203.0.113.10:8024/Report_Exception.ashx";
	
	public static final String OperationRecordFile = "Teamo";
	public static final String OperationRecordFile_field = "RunningInfo";

	public static final String RunningInfoFlag = "RunningInfo ~~~ ";
	public static final String MobilePhoneInfoFlag = "MobilePhoneInfoFlag";
	public static final String smali = "smali ~~~ ";

	public static final String GUID = null;
	public static final String CPID = null;
	public static final String INTERID = null;
	public static final String PTIME = null;

	public static final String ReportTypeId_Exception = "1";
	public static final String ReportTypeId_RunningInfo = "2";

	// 手机当下的网络状态
	public static final int NoNetwork = -1;
	public static final int MOBILE = 0;
	public static final int WIFI = 1;

	// report表中type列的值
	public static final int TYPE_RUNNINGINFO = 0;
	public static final int TYPE_EXCEPTION = 2;
	public static final int TYPE_INSTALLED = 3;
	public static final int TYPE_UPDATE = 1;
	public static final int TYPE_USERINFO = 4;

}
