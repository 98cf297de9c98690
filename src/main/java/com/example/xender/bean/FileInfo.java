/*
 * Adds a folder flag, an entry count and a display time string to BaseInfo.
 */
package com.example.xender.bean;

/**
 * A row of the file browser: a file or a folder with the count of its entries.
 */
public class FileInfo extends BaseInfo {
	public boolean isDirectory = false;
	public int fileCount;
	public String time;
}
