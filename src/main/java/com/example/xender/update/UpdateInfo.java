/*
 * Serializable holder for one update-check answer: a status code, update type, title, download
 * url, notes, version and an optional list of APKs. Every field is 0 or null until it is set. An
 * object made with new, as UpdateManager does for an unreadable answer, therefore reads as an
 * unsuccessful check with no update.
 */
package com.example.xender.update;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The update server's answer, filled by JsonUtil.parseJson. code 1 means the check succeeded;
 * updateType 0 means no update.
 */
public class UpdateInfo implements Serializable {
	/**
	 * The serialVersionUID is fixed, so adding fields does not break reading copies serialized
	 * earlier.
	 */
	private static final long serialVersionUID = 1L;

	private int code;
	private int updateType;
	private String updateTitle;
	private String updateUrl;
	private String updateTip;
	private String version;
	/**
	 * The list may be null or empty, and UpdateDialog then downloads from updateUrl instead.
	 */
	private ArrayList<ApkInfo> apks;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public String getUpdateTitle() {
		return updateTitle;
	}

	public void setUpdateTitle(String updateTitle) {
		this.updateTitle = updateTitle;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getUpdateTip() {
		return updateTip;
	}

	public void setUpdateTip(String updateTip) {
		this.updateTip = updateTip;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<ApkInfo> getApks() {
		return apks;
	}

	public void setApks(ArrayList<ApkInfo> apks) {
		this.apks = apks;
	}
}
