/*
 * Plain holder for one received file's display name, size, type and path; setters fill it and
 * getters read it back with no checks.
 */
package com.example.xender.exchange.bean;

/**
 * A received file listed on the "my data" screen: name, size, category type and path.
 */
public class ShowInfo {
	private String name;
	/**
	 * The size is a long, so sizes of 2 GB and more still fit.
	 */
	private long size;
	private int type;
	private String path;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
