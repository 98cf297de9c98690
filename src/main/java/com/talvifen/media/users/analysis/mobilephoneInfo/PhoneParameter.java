/*
 * JSON key names for the device fields written by encapsulationInfo. The fields are public static
 * but not final, so code that reassigns one changes the key used by every object built after that.
 * Each comment gives the field's meaning, and each value is a lowercase key beginning with
 * "phone_".
 */
package com.talvifen.media.users.analysis.mobilephoneInfo;

public class PhoneParameter {
	// 分辨率
	public static String PHONE_RESOLUTION = "phone_resolution";
	// IMEI
	public static String PHONE_IMEI = "phone_imei";
	// IMSI
	public static String PHONE_IMSI = "phone_imsi";
	// apn
	public static String PHONE_APN = "phone_apn";
	// mac
	public static String PHONE_MAC = "phone_mac";
	// model
	public static String PHONE_MODEL = "phone_model";
	/** 固件版本 */
	public static String PHONE_FIRMWARE_VERSION = "phone_firmware_version";
	/** 版本号 */
	public static String PHONE_SOFTVERSION = "phone_softversion";
	/** 软件名称 */
	public static String PHONE_SOFTNAME = "phone_softname";
	/** OPEN_UDID */
	public static String PHONE_OPEN_UDID = "phone_udid";
	/** 城市 */
	public static String PHONE_CITY = "phone_city";
	/** 是否首次启动 */
	public static String PHONE_IS_FIRST_RUN = "phone_first_run";
	/** 是否启动 */
	public static String PHONE_IS_START = "phone_start";
	/** ESID */
	public static String PHONE_ESID = "phone_esid";
}
