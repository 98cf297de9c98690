/*
 * Wraps two device queries as static calls that keep no state of their own; the MAC lookup reads
 * BootService.ctx at each call, so its answer depends on whatever context that field holds at the
 * time.
 */
package com.talvifen.media.util;

import com.talvifen.media.ad.util.PhoneUtil;
import com.talvifen.media.manager.integrate.send.BootService;
import com.talvifen.media.users.analysis.mobilephoneInfo.MobilePhoneInfo;

/**
 * 手机信息工具。The work is done by PhoneUtil (SD card) and MobilePhoneInfo (MAC address),
 * using the component's context in BootService.ctx.
 */
public class PhoneInfoTools {

	/**
	 * 获取WIFI的MAC地址
	 */
	public static String getLocalMacAddress() {
		return MobilePhoneInfo.getMacAddress(BootService.ctx);
	}

	/**
	 * SD卡是否已挂载
	 */
	public static boolean isExistSdCard() {
		return PhoneUtil.isExistSdCard();
	}
}
