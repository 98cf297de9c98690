package com.talvifen.media.ad.bean;

/**
 * A notification that points at a soft. adId holds the server's advto: a soft id, or for a
 * download "apkurl|package|x|softid".
 */
public class AdNotificationInfo extends NotificationInfo {
	private String adId;

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}
}
