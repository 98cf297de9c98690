/*
 * Extends SoftInfo with an ad's title, message and picture path, plus package details and a
 * checked flag; isEmpty tests whether the ad's display fields are all filled in.
 */
package com.talvifen.media.ad.bean;

public class AllSoftInfo extends SoftInfo{
	/**
	 *  包 含 了 ： 广 告 图 片 推 荐 语
	 */
	private String title;
	private String message;
	private String picPath;
	private int downType;// 下载的类型
// 一 下 是 软 件 包 的 详 情
	private String softName;
	private String softVersion;
	private String softPackage;
	private String softLengh;
	private boolean isChecked;
	
	
	public String getSoftPackage() {
		return softPackage;
	}
	public void setSoftPackage(String softPackage) {
		this.softPackage = softPackage;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getDownType() {
		return downType;
	}
	public void setDownType(int downType) {
		this.downType = downType;
	}

	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public String getSoftName() {
		return softName;
	}
	public void setSoftName(String softName) {
		this.softName = softName;
	}
	public String getSoftVersion() {
		return softVersion;
	}
	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getSoftLengh() {
		return softLengh;
	}
	public void setSoftLengh(String softLengh) {
		this.softLengh = softLengh;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	/**
	 * Returns true when any of title, message, picPath or the inherited url is null or only
	 * whitespace; a title of "  " trims to "" and makes the whole object empty. softName,
	 * softPackage and the other detail fields are not checked.
	 */
	public boolean isEmpty(){
		return title == null || title.trim().equals("") || message == null || message.trim().equals("")
				|| picPath == null || picPath.trim().equals("") || getUrl() == null || getUrl().trim().equals("");
	}
	
}
