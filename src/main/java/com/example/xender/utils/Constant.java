/*
 * Holds the shared keys, broadcast action strings, Handler message codes, text commands passed
 * between phones, and process-wide flags used by the exchange and transfer code. The static final
 * primitives and strings are compile-time constants, which javac copies into each caller. The
 * non-final fields, the collections and userIcon are read and written here at runtime, so any code
 * that reaches them sees the same state. Loading the class runs the userIcon initializer, which
 * calls MyApplication.resourceExchange. The first use of a non-inlined member therefore needs that
 * helper to be ready.
 */
package com.example.xender.utils;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.exchange.bean.TypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constant {
	/**
	 * Name of the SharedPreferences file. FileUtil.getUserBmp opens it in MODE_PRIVATE and reads
	 * the SET_USER_PHOTO key, whose value it parses as a Uri.
	 */
	public static final String USER_INFORMATION = "userInformation";
	public static final String SET_USER_NAME = "userName";
	public static final String SET_USER_PIC = "userPic";
	public static final String SET_USER_PASSWORD = "userPWD";
	public static final String SET_USER_PHOTO = "userPto";
	public static final String SET_USER_LOCK = "userLock";
	public static final String IS_AUTO_UPDATE = "isAutoUpdate";
	public static final String IS_FIRST_RUN = "isfirstrun";
	public static final int NOT_SET = 1;
	public static final int OFF_LOCK = 2;
	public static final int ON_LOCK = 3;

	public static final String COUNT_KEY = "count";
	public static final String TIME_KEY = "time";
	public static final int FIRST_RUN = 0;

	/**
	 * 86400000 is 24 × 60 × 60 × 1000, one day in milliseconds, and 345600000 is 4 × ONEDAY. Both
	 * fit in an int, but 25 days (2,160,000,000) would go past Integer.MAX_VALUE and overflow.
	 */
	public static final int FOURDAY = 345600000;
	public static final int ONEDAY = 86400000;

	// 数据操作广播
	public static final String ACTION_SEARCH_FILE = "com_buding_action_search_file"; // 搜索文件
	public static final String ACTION_EXIT_EXCHANGE = "com_buding_action_exit_exchange"; // 退出换机
	public static final String ACTION_FLOW_CHANGED = "com_buding_action_flow_changed"; // 流量发生改变
	public static final String ACTION_DATA_LOADED_FINISHED = "com_buding_action_data_loaded_finished"; // 数据加载完毕

	public static final String ACTION_DATA_SENDDING = "com_buding_action_data_sendding"; // 数据发送
	public static final String ACTION_DATA_SEND_FINISHED = "com_buding_action_data_send_finished"; // 数据发送完毕
	public static final String ACTION_DATA_TRAN_ERROR = "com_buding_action_data_tran_error"; // 连接错误
	public static final String ACTION_SEND_BREAK = "com_buding_action_send_break"; // 发送中断
	public static final String ACTION_USERNAME_CHANGED = "com_buding_action_username_changed"; // 用户名被修改了
	public static final String ACTION_BREAK_STATUS = "com_buding_action_break_status"; // 连接中断
	public static final String ACTION_REFRASH_HISTORY = "com_buding_action_refrash_history"; // 刷新历史记录

	// 与用户操作相关广播
	public static final String ACTION_CHANGE_NAME = "com_buding_action_change_name"; // 用户名被修改
	public static final String ACTION_WIFI_STATUS_CHANGE = "com_buding_action_wifi_status_change"; // WIFI状态改变

	// wifi ap state
	public static final int WIFI_AP_STATE_DISABLING = 0;
	public static final int WIFI_AP_STATE_DISABLED = 1;
	public static final int WIFI_AP_STATE_ENABLING = 2;
	public static final int WIFI_AP_STATE_ENABLED = 3;
	public static final int WIFI_AP_STATE_FAILED = 4;

	// 搜索受到消息标记
	public static final int MSG_RECEIVE_CREATE_AP_OK = 32; // 创建成功
	public static final int MSG_RECEIVE_IP_OK = 26;

	public static final int MSG_RECEIVE_FILE_NAME = 27; // receive file name msg
	public static final int MSG_RECEIVE_FILE_START = 28; // receive file start
															// msg
	public static final int MSG_RECEIVE_FILE_PROGRESS = 29; // receive file
															// progress msg
	public static final int MSG_RECEIVE_FILE_OK = 30; // receive file ok msg
	public static final int MSG_RECEIVE_FILE_FAIL = 31; // receive file fail msg

	public static final int MSG_SEND_FILE_OK = 25;
	public static final int MSG_SEND_SCAN_WIFI_AP_NOT_FOUND = 33; // send not
																	// found ap
	public static final int MSG_SEND_FILE_FAIL = 34; // send file fail
	public static final int MSG_SOCKET_CONNECTED = 35; // socket connected

	public static final int MSG_SEND_FILE_NAME = 60; // send file name msg
	public static final int MSG_SEND_FILE_START = 61; // send file start msg
	public static final int MSG_SEND_FILE_CONTENT = 62; // send file content msg
	public static final int MSG_SEND_ONE_FILE_OK = 63; // send one file ok msg
	public static final int MSG_SEND_ONE_FILE_FAIL = 64; // send one file fail
	public static final int MSG_SEND_FILE_PROGRESS = 65; // send file progress
															// msg

	public static final int MSG_RECEIVE_USERNAME_OK = 37;
	public static final int MSG_SEND_CONTACT_OK = 38;
	public static final int MSG_SEND_SMS_OK = 39;
	public static final int HANDLER_NEWPHONE_CONTACT_OK = 77;
	public static final int HANDLER_NEWPHONE_SMS_OK = 76;
	public static final int HANDLER_NEWPHONE_SMS_AMOUNT = 79;
	public static final int HANDLER_NEWPHONE_CONTACT_AMOUNT = 78;

	public static final int MSG_CONTENT_OK = 73;
	public static final int MSG_FILE_OK = 74;
	public static final int MSG_FILE_FAIL = 75;
	public static final int MSG_SCAN_APPS = 71;
	public static final int MSG_SCAN_COUNT = 72;
	public static final int MSG_SCAN_ALL = 76;

	/**
	 * Mutable process-wide flags. Each starts false when the class loads and keeps whatever value
	 * was last written until the process ends.
	 */
	public static boolean isGetUserNameOK = false;
	public static boolean stopExchange = false;
	/**
	 * Commands exchanged between phones as plain text. Both ends compare the exact strings, so the
	 * two sides must carry identical values.
	 */
	public static final String MSG_COMMAND_OTHER_PHONE_CONNECT = "command_other_phone_connect";
	public static final String MSG_COMMAND_ISCONNECTED = "Are_you_connected?";
	public static final String MSG_COMMAND_YES = "Connected_is_YES";
	public static final String MSG_COMMAND_NO = "Connected_is_NO";
	public static final String MSG_COMMAND_SEND_OK = "Send_is_OK";
	public static final String MSG_COMMAND_SPACE = "resend_phone_msg";

	public static final String MSG_COMMAND_CLOSE = "command_close";

	/** 初始化信息变量 */
	public static String CONTACT = "contact";
	public static String SMS = "sms";
	public static String APP = "app";
	public static String PHOTO = "photo";
	public static String MUSIC = "music";
	public static String VIDEO = "video";

	public static final int MSG_SEND_USER_MSG = 18;

	public static int AP_USER_PHOTO = 2;

	/**
	 * APUSERNAME starts empty and APIP and IP start null. Readers must handle these starting
	 * values until some code assigns them.
	 */
	public static String APUSERNAME = "";

	public static String APIP = null;

	public static String IP = null;
	public static final int MSG_SEND_AP_WIFI_SCAN_OK = 13; // receive ap
															// scanned msg
	public static final int MSG_SEND_AP_WIFI_CONNECTED = 14; // 连接成功
	public static final int MSG_SEND_AP_WIFI_CONNECTED_CHANGE_STATE = 15; // 连接成功
																			// 去 检测
																			// wifi是否相同
	public static final int MSG_SEND_SCAN_WIFI_AP_OK = 16; // 扫描到指定wifi
	public static final int MSG_SEND_SCAN_WIFI_AP_CANCEL = 17; // 没有扫描到指定wifi
	public static final int MSG_CONNECTION_ERROR = 110;

	public static final int MSG_RECEIVE_CANCLE = 991;
	public static boolean isAP = false; // 判断自我是不是热点
	public static boolean isConnectedAP = false;

	public static boolean isReceiveIP = false;

	public static boolean isNowJoin = false;
	public static boolean isSendFlag = false;

	public static boolean isApCreate = false;
	
	public static boolean isSendding = false;
	public static boolean isExchangeConnectedAp = false;
	public static boolean isReceiveAndCloseTimerTask = false;
	public static boolean isApReceiveAndCloseTimerTask = false;
	public static int number_installed = 0;
	
	/**
	 * 升级相关变量
	 */
	public static String UPDATE_URL = "http://app.example/api/update.php";
	public static String FEEDBACK_URL = "http://app.example/api/feedback.php";
	public static String GFIVEUPLOADE_URL = "http://app.example/api/deviceInfo.php";

	public static final int MSG_SHOW_UPDATE_DIALOG = 104;
	public static final int MSG_SHOW_OVERTIME = 105;
	public static final int MSG_SHOW_WAITTING = 106;
	public static final int MSG_SHOW_FAIL = 107;
	public static final int MSG_SHOW_NO_NEEDED = 108;

	public static boolean isUpdateRequested = false;
	public static boolean isPhoneGetUserNameOK = false;
	
	/**
	 * Created once at class load and shared for the life of the process. Callers change these
	 * collections in place instead of replacing them.
	 */
	public static List<String> receive_data = new ArrayList<String>();
	public static Map<String, TypeInfo> typeMap = new HashMap<String, TypeInfo>();

	/**
	 * Eight avatar drawable ids, looked up by name when the class is initialized.
	 * FileUtil.getUserBmp indexes this array with MyApplication.getUserPhoto(), so only indexes 0
	 * to 7 are valid; index 8 or higher throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] userIcon = {
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_01"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_03"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_04"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_05"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_06"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_07"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_08"),
			MyApplication.resourceExchange
					.getdrawable("buding_friend_avatar_09") };
	public static int MAIN_SORT_TAG = 0;
	public static int MAIN_HOME_TAG = 0;
	public static int MAIN_SETTING_TAG = 0;
	public static boolean LOCK_FLAG = false;
	public static boolean SEND_ONCLICK = false;

	public static String WIFI_PRE = "GFIVE";//WIFI前缀
}
