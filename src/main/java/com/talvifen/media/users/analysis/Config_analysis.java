package com.talvifen.media.users.analysis;

/**
 * Address stored with each user-info report (reports.type 4) for the uploader. It follows the
 * naming of Config_Report's report addresses; nothing in the component uploads it yet.
 */
public class Config_analysis {
	public static final String UPLOAD_USERINFO = "http://203.0.113.10:8024/Report_UserInfo.ashx";
}
