/*
 * Common fields for everything listed in the sort tab: subclasses add their own details, and all
 * share path, fullName and the isSelect flag that the lists toggle.
 */
package com.example.xender.bean;

/**
 * A selectable item of the sort lists: the name it is sent under, its path and its selection.
 */
public class BaseInfo {
	public String fullName;
	public String path;
	/**
	 * Starts false, so a new item is unselected.
	 */
	public boolean isSelect = false;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
