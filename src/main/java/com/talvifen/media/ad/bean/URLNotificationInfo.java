/*
 * Adds one string property, ur, to the NotificationInfo fields.
 */
package com.talvifen.media.ad.bean;

public class URLNotificationInfo extends NotificationInfo {
	private String ur;
	public String getUr() {
		return ur;
	}
	public void setUr(String ur) {
		this.ur = ur;
	}
}
