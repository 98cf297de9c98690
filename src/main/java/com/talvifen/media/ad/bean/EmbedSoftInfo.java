/*
 * Extends SoftInfo with display state for an embedded ad: a show flag, an image path, a message, a
 * show type and a download type.
 */
package com.talvifen.media.ad.bean;

public class EmbedSoftInfo extends SoftInfo {
	/**
	 * Starts true, so a new object counts as shown until setShow(false) is called.
	 */
	private boolean isShow = true;
	private String showAdDrawPath;
	private String message;
	private int ShowType;
	private int downType;
	
	
	public int getShowType() {
		return ShowType;
	}

	public void setShowType(int showType) {
		ShowType = showType;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getShowAdDraw() {
		return showAdDrawPath;
	}

	/**
	 * Stores into showAdDrawPath; the getter and setter names drop the Path suffix.
	 */
	public void setShowAdDraw(String showAdDraw) {
		this.showAdDrawPath = showAdDraw;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getDownType() {
		return downType;
	}

	public void setDownType(int downType) {
		this.downType = downType;
	}

	
	

}
