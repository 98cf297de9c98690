/*
 * Adds an installed app's label, package name, icon, byte size and version code to BaseInfo;
 * selection and the send name come from BaseInfo.
 */
package com.example.xender.bean;

import android.graphics.drawable.Drawable;

/**
 * An installed app: path is its APK, filename its label, fullName the label plus ".apk".
 */
public class AppInfo extends BaseInfo {
	public String filename;
	public String packageName;
	/**
	 * Holds a loaded Drawable, so a list of these entries keeps every app icon in memory.
	 */
	public Drawable icon;
	private long size;
	/**
	 * Kept as a String, not the int used by the platform's package info.
	 */
	private String versionCode;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
}
