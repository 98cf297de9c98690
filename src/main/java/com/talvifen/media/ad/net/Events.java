/*
 * Collects the Intent action strings that ServiceCtrl broadcasts through its sender methods and
 * matches in its receiver. A receiver only reacts to actions added to its IntentFilter, and
 * onReceive compares them with equals, so each value must stay unique and be spelled identically
 * on the sending and receiving side.
 */
package com.talvifen.media.ad.net;

public class Events {

	// 请求服务器验证
	public static final String ACTION_REQ_VERFICATIONMAC = "action_req_verficationmac";
	// 接收到服务器验证结果 成功失败
	public static final String ACTION_RES_VERFICATION_SUCCESS = "action_res_verfication_success";
	public static final String ACTION_RES_VERFICATION_FAIL = "action_res_verfication_fail";

	// -----------------------------------------------------------------------
	// 请求广告数据 成功失败
	public static final String ACTION_RES_SYNCHRONIZATION_SUCCESS = "action_res_synchronization_success";
	public static final String ACTION_RES_SYNCHRONIZATION_FAIL = "action_res_synchronization_fail";
	// 开始下载广告图片 成功失败
	public static final String ACTION_BEGIN_SYNCHRONIZATION = "action_begin_synchronization";
	public static final String ACTION_END_SYNCHRONIZATION = "action_end_synchronization";

	// -----------------------------------------------------------------------

	// 自动升级------------------
	public static final String ACTION_CHECKUPDATE_HAVE_UPDATE = "action_checkupdate_have_update";

	public static final String ACTION_CHECKUPDATE_DOWNLOAD_COMPLETE = "action_checkupdate_download_complete";

	// ----------------------
	// 下载广告图片 自动更新 分类广告名称 分类广告图片 完成
	public static final String ACTION_REQ_SYNCHRONIZATION = "action_req_synchronization";
	public static final String ACTION_RES_DOWNLOAD_BEGIN = "action_res_download_begin";
	public static final String ACTION_RES_DOWNLOAD_RUNNING = "action_res_download_running";
	public static final String ACTION_RES_ONE_FILE_DOWNLOAD_COMPLETE = "action_res_one_file_download_complete";
	public static final String ACTION_RES_CATNAME_DOWNLOAD_COMPLETE = "action_res_catname_download_complete";
}
