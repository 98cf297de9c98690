/*
 * Describes one file to fetch: its source URL, display name, optional ids and package name, and
 * the local path it will be written to. Each non-empty constructor derives the local path at once
 * from the name. The two-argument form uses the picture folder, and the five-argument form uses
 * the APK folder and appends ".apk". The no-argument constructor leaves the path empty until
 * setLocalpath is called, and renaming later does not recompute the path.
 */
package com.talvifen.media.ad.net;

import com.talvifen.media.ad.util.PhoneUtil;

import java.io.File;
import java.io.Serializable;

public class FileDownload implements Serializable {
	private String downloadurl = "";
	private String showName = "";
	private String advId;
	private String softId;
	private String packageName;

	private String localpath = "";

	public FileDownload() {

	}	

	public FileDownload(String downloadurl, String showName) {
		this.downloadurl = downloadurl;
		this.showName = showName;


		createlocalPicpath();
	}

	public FileDownload(String softId, String advId, String downloadurl,String name, String packageName) {
		this.advId = advId;
		this.softId = softId;
		this.showName = name;
		this.packageName = packageName;
		this.downloadurl = downloadurl;

		createlocalpath();
	}

	private void createlocalpath() {
		// 获取目录路径
		String path = PhoneUtil.getExterAPKPath();

		// With a null or blank folder the path stays relative, just the name plus ".apk".
		// Otherwise only the last name segment is kept, so a name "a/b" becomes folder + "/b.apk".
		if (path == null || path.trim().equals("")) {
			// 获取不到 外卡的文件夹 就存放在内存上
			File tempf = new File(showName + ".apk");
			localpath = tempf.getPath();
		} else {
			File f = new File(showName + ".apk");
			localpath = PhoneUtil.getExterAPKPath() + "/" + f.getName();
		}

	}

private void createlocalPicpath() {
		
		// 获取目录路径
		String path = PhoneUtil.getExterPICPath();

		if (path == null || path.trim().equals("")) {
			// 获取不到 外卡的文件夹 就存放在内存上
			File tempf = new File(showName);			
			localpath = tempf.getPath();
		} else {
			File f = new File(showName);
			localpath = PhoneUtil.getExterPICPath() + "/" + f.getName();
		}
		
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSoftId() {
		return softId;
	}

	public void setSoftId(String softId) {
		this.softId = softId;
	}

	public String getAdvId() {
		return advId;
	}

	public void setAdvId(String advId) {
		this.advId = advId;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String name) {
		this.showName = name;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	/**
	 * Reports how many bytes already exist at the given path, or 0 when nothing is there.
	 */
	public int getFileDownloadedSize(String filepath) {
		File file = new File(filepath);
		if (file.exists())
			return (int) file.length();
		else
			return 0;
	}

}
