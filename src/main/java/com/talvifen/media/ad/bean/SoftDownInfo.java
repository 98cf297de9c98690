/*
 * Groups a package name with the ad id and soft id it belongs to, as three plain string properties
 * with getters and setters.
 */
package com.talvifen.media.ad.bean;

public class SoftDownInfo {

	private String packageName;
	private String advId;
	private String softId;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAdvId() {
		return advId;
	}

	public void setAdvId(String advId) {
		this.advId = advId;
	}

	public String getSoftId() {
		return softId;
	}

	public void setSoftId(String softId) {
		this.softId = softId;
	}

}
