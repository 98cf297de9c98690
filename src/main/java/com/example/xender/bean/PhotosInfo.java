/*
 * Groups one folder's pictures: path_list fixes the display order and photoMap finds the PhotoInfo
 * for each path, so both are expected to hold the same paths. isFloderOpened records whether the
 * list shows the folder expanded.
 */
package com.example.xender.bean;

import java.util.List;
import java.util.Map;

/**
 * The pictures of one folder: their paths in order, each mapped to its PhotoInfo, and whether the
 * folder is opened in the list.
 */
public class PhotosInfo {
	private String floder;
	private Map<String, PhotoInfo> photoMap;
	/**
	 * Public and also settable; both routes change the same reference.
	 */
	public List<String> path_list;
	/**
	 * Starts collapsed.
	 */
	public boolean isFloderOpened = false;

	public String getFloder() {
		return floder;
	}

	public void setFloder(String floder) {
		this.floder = floder;
	}

	public Map<String, PhotoInfo> getPhotoMap() {
		return photoMap;
	}

	public void setPhotoMap(Map<String, PhotoInfo> photoMap) {
		this.photoMap = photoMap;
	}

	public List<String> getPath_list() {
		return path_list;
	}

	public void setPath_list(List<String> path_list) {
		this.path_list = path_list;
	}

	public boolean isFloderOpened() {
		return isFloderOpened;
	}

	public void setFloderOpened(boolean isFloderOpened) {
		this.isFloderOpened = isFloderOpened;
	}
}
