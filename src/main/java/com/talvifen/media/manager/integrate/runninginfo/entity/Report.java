package com.talvifen.media.manager.integrate.runninginfo.entity;

/**
 * 一份待上传的报告，对应 reports 表的一行 (id, url, path, type)。type 取 Config_Report.TYPE_*。
 */
public class Report {
	private long id;
	private String url;
	private String path;
	private int type;

	public Report() {
	}

	public Report(long id, String url, String path, int type) {
		this.id = id;
		this.url = url;
		this.path = path;
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
