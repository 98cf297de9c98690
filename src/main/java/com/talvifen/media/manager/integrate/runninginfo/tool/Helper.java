package com.talvifen.media.manager.integrate.runninginfo.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Helper {

	/**
	 * 当前日期，如 "2014-05-20"
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
