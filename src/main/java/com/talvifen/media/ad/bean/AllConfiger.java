/*
 * Holds only static constants for the ad code: string keys, int message codes, the platform's
 * request URLs and a few layout and timing numbers. There is no state and no method; URL constants
 * that end in "=" are prefixes that a caller completes by appending an id or address.
 */
package com.talvifen.media.ad.bean;

public class AllConfiger {

	// 首次获得定向的广告信息
	public static final String ADVERTISEMENT_URL = "ADVERTISEMENT_URL";
	public static final String ADVERTISEMENT_ID = "ADVERTISEMENT_ID";

	/**
	 * Codes 1001–1003, 1101–1103 and 1201–1203 form three separate numeric blocks, so a code from
	 * one group never equals one from another.
	 */
	public static final int SEARCH_WIFI_SCREEN_OFF = 1001;
	public static final int SEARCH_WIFI_SOFT_START = 1002;
	public static final int SEARCH_CHANGE_NETWORK = 1003;

	public static final int DOWNLOAD_REDIRECT = 1101;
	public static final int DOWNLOAD_SHOW_BTN = 1102;
	public static final int DOWNLOAD_TO_DETAIL = 1103;

	public static final String AUTO_DOWNLOAD_SOFT_PACKAGE = "AUTO_DOWNLOAD_SOFT_PACKAGE";
	public static final String AUTO_DOWNLOAD_SOFT_NAME = "AUTO_DOWNLOAD_SOFT_NAME";
	public static final String AUTO_DOWNLOAD_SOFT_URL = "AUTO_DOWNLOAD_SOFT_URL";
	public static final String AUTO_DOWNLOAD_SOFT_ADV_ID = "AUTO_DOWNLOAD_SOFT_ADV_ID";
	public static final String AUTO_DOWNLOAD_SOFT_SOFTID = "AUTO_DOWNLOAD_SOFT_SOFTID";
	public static final String AUTO_DOWNLOAD_SOFT_STRING = "AUTO_DOWNLOAD_SOFT_STRING";
	
	// 推送的时间
	public static final long NOTIFICATION_SHOW_TIME = 60 * 60 * 1000;
	public static final String PIC_LOAD_FINISH = "com.android_comment.pic_load_finish";
	public static final String PIC_LOAD_FINISH_ID = "pic_load_finish_id";

	public static final String DATA_LOAD_FINISH = "com.android_comment.data_load_finish";
	public static final String DATA_LOAD_FINISH_ID = "data_load_finish_id";
	public static final String DATA_COLLECT_ID = "data_collect_id";
	public static final String JUMP_FROM_NOTIFICATION = "jump_from_notification";

	/**
	 * The SET_* values differ from their constant names (SET_INTERVAL is "timeamount"), so match
	 * data against the value, not the name.
	 */
	public static final String SET_SHOW_NOTIFICATION = "pushstate";
	public static final String SET_INTERVAL = "timeamount";
	public static final String SET_MAX_COUNT = "sendlimit";
	public static final String SET_SHOW_EMBOB = "advshowstate";
	/**
	 * Ends in "sid=", so the caller must append the id; used alone, the query parameter is empty.
	 */
	public static final String SET_URL = "http://p.adplatform.example:6969/adv_platform/servicedata.do?serviceid=projectlists&sid=";

	public static final String SEARCH_KEY_URL = "http://p.adplatform.example:6969/adv_platform/servicedata.do?serviceid=search";

	// 两边缩进情况
	public static final int LEFT_PADDING = 10;
	public static final int RIGHT_PADDING = 10;

	public static final String ADV_ID = "advid";
	public static final String ADV_TITLE = "advtitle";
	public static final String ADV_CONTENT = "advcontent";
	/**
	 * Unlike the other ADV_* keys, this value ends with a slash, so it reads as a path prefix to
	 * join with a file name.
	 */
	public static final String ADV_PIC = "advpic/";

	public static final String ADV_TYPE = "advtype";
	/**
	 * The advtype values are the strings "1" to "3", so compare them with equals against the
	 * string read for ADV_TYPE, not as ints.
	 */
	public static final String ADV_TYPE_NOTIFICATION = "1";
	public static final String ADV_TYPE_EMBOB_SOFT = "2";
	public static final String ADV_TYPE_SOFT_DETAIL = "3";

	public static final String ADV_SHOWTYPE = "advshowtype"; // 内容类型
	public static final String ADV_PUSHCOUNT = "advpushcount";
	/**
	 * ADV_TO and ADV_ADVTO hold the same value, "advto", so either constant reads the same entry.
	 */
	public static final String ADV_TO = "advto";
	public static final String ADV_ADVTO = "advto";
	public static final String ADV_TO_TYPE = "advtotype";
	/* 1指向软件,2指向下载地址，3指向浏览器的地址 */
	public static final String ADV_TO_TYPE_TO_SOFT = "1";
	public static final String ADV_TO_TYPE_TO_DOWN = "2";
	public static final String ADV_TO_TYPE_TO_URL = "3";
	public static final String ADV_LISTS = "advlists";

	public static final String SOFT_ID = "softid";
	public static final String SOFT_NAME = "softnbame";
	public static final String SOFT_ICON = "softicon";
	public static final String SOFT_SIZE = "softsize";
	public static final String SOFTVERSION = "softversion";
	public static final String SOFT_PACKAGE = "softpackage";
	public static final String SOFT_DOWNLOADURL = "softdownloadurl";
	public static final String SOFT_SIMPLEDES = "softsimpledes";
	public static final String SOFT_LIST = "softslist";

	public static final String ADV_REMOVETIME = "advremovetime";

	public static final String SEARCH_LIST = "searchs";
	public static final String SEARCH_NAME = "searchname";
	public static final String SEARCH_ID = "searchid";
	public static final String SEARCH_COUNT = "searchcount";
	public static final String SEARCH_KEYS = "searchkeys";
	public static final String SEARCH_URL = "searchurl";

	// 正常界面下的信息
	public static final int SHOW_TEXT_MESS = 1201;
	public static final int SHOW_BITMAP = 1202;
	public static final int SHOW_ALL = 1203;

	/**
	 * Ends in "address=" for the caller to append an address. Each platform URL here repeats
	 * URL_STRING's host and port in full, so changing the host means editing every one.
	 */
	public static final String AD_URL = "http://p.adplatform.example:6969/adv_platform/servicedata.do?serviceid=advlist&address=";
	public static final String URL_STRING = "http://p.adplatform.example:6969";
	/**
	 * Ends in "softid=" for the caller to append a soft id.
	 */
	public static final String SOFT_DEFAULT_URL = "http://p.adplatform.example:6969/adv_platform/servicedata.do?serviceid=soft&softid=";

	/**
	 * The DETAIL_SOFT_* values repeat the SOFT_* values for id, icon, size, version, package,
	 * download url and simple description, and add description and run-picture keys.
	 */
	public static final String DETAIL_SOFT_NAME = "softname";
	public static final String DETAIL_SOFT_ID = "softid";
	public static final String DETAIL_SOFT_ICON = "softicon";
	public static final String DETAIL_SOFT_SIZE = "softsize";
	public static final String DETAIL_SOFT_VERSION = "softversion";
	public static final String DETAIL_SOFT_PACKAGE = "softpackage";
	public static final String DETAIL_SOFT_DOWN_URL = "softdownloadurl";
	public static final String DETAIL_SOFT_DESCRI = "softdescription";
	public static final String DETAIL_SOFT_PICS = "softrunpics";
	public static final String DETAIL_SOFT_SIMPLE = "softsimpledes";

	// 软件墙需要的信息
	public static final String SOFT_WALL_URL = "http://p.adplatform.example:6969/adv_platform/servicedata.do?serviceid=softslist";
}
