/*
 * Picture entry that adds a byte size, a type string and a file name to BaseInfo.
 */
package com.example.xender.bean;

/**
 * A picture from the media store or the camera folder.
 */
public class PhotoInfo extends BaseInfo {
	public long size;
	public String type;
	public String filename;

	public long getSize() {
		return size;
	}
}
