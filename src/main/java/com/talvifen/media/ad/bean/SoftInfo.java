/*
 * Base type for the soft ad beans, holding a soft id, icon, url, push count and removal time.
 * AllSoftInfo and EmbedSoftInfo extend it, and AllSoftInfo.isEmpty reads the url through getUrl.
 */
package com.talvifen.media.ad.bean;

public class SoftInfo {

	private String softId;
	private String icon;
	private String url;
	private int advpushcount;
	private String advremovetime;

	public String getSoftId() {
		return softId;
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

	public void setSoftId(String softId) {
		this.softId = softId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
