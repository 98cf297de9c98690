/*
 * Carries the data for one notification ad: a title, message text, a string field bit, an ad id, a
 * notification id, a push count, a removal time and a gone flag, each with a plain getter and
 * setter.
 */
package com.talvifen.media.ad.bean;

public class NotificationInfo {
	private String bit;
	private String title;
	private String mess;
	private boolean isGone;
	private int advpushcount;
	private int notificationId;
	/**
	 * Kept as a string, not a number, so any parsing into a time is left to the caller.
	 */
	private String advremovetime;
	private String advId;

	public String getAdvId() {
		return advId;
	}

	public void setAdvId(String adId) {
		this.advId = adId;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public String getBit() {
		return bit;
	}

	public void setBit(String bit) {
		this.bit = bit;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMess() {
		return mess;
	}

	public void setMess(String mess) {
		this.mess = mess;
	}

	public boolean isGone() {
		return isGone;
	}

	public void setGone(boolean isGone) {
		this.isGone = isGone;
	}

	public int getAdvpushcount() {
		return advpushcount;
	}

	public void setAdvpushcount(int advpushcount) {
		this.advpushcount = advpushcount;
	}

	public String getAdvremovetime() {
		return advremovetime;
	}

	public void setAdvremovetime(String advremovetime) {
		this.advremovetime = advremovetime;
	}

}
