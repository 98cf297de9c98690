/*
 * Fixed command strings that the transfer code sends between phones and hands to
 * CommandReceiveListener, so both ends must use the same text. ServerManager, for one, sends
 * COMMAND_CONTENT_NO_SPACE to the peer when a receive fails, and reports
 * COMMAND_STRING_SERVER_USED or COMMAND_FILE_RECEIVE_ERROR to its listener.
 */
package com.example.xender.model;

public class CommandConstant {
	public static final String COMMAND_RESPONSE_SUCCESS = "command_response_success";
	public static final String COMMAND_RESPONSE_ERROR = "command_response_error";
	
	public static final String COMMAND_RESPONSE_CONNECTERROR = "command_response_connecterror";
	
	/**
	 * Unlike the others, these four are not final, so a reassignment anywhere changes the text
	 * that both sides compare against.
	 */
	public static String COMMAND_CONTENT_CLOSE = "command_close";
	public static String COMMAND_CONTENT_SEND_OK = "command_sendok";
	public static String COMMAND_CONTENT_NO_SPACE = "command_sdcard_no_space";
	public static String COMMAND_FILE_RECEIVE_ERROR = "command_file_receive_error";
	
	public static final String COMMAND_BREAK = "command_break";
	public static final String COMMAND_STRING_SERVER_USED = "command_string_server_used";
	
	public static final String COMMAND_CLOSE = "command_project_close";
	
	/**重新发送消息的命令*/
	public static final String COMMAND_RESEND_PHONE_MSG = "command_resend_phone_msg";
	
	/**另一台手机连接进来*/
	public static final String COMMAND_OTHER_PHONE_CONNECT = "command_other_phone_connect";
	
	/**同意数据交换命令*/
	public static final String COMMAND_AGREE_EXCHANGE = "command_agree_exchange";
	
	/**拒绝数据交换命令*/
	public static final String COMMAND_REFUSE_EXCHANGE = "command_refuse_exchange";
	
	/**数据交换完成*/
	public static final String COMMAND_EXCHANGE_FINISHED = "command_exchange_finished";
	public static final String COMMAND_TEST = "command_test";
}
