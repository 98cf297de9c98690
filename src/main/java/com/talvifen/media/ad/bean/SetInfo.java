/*
 * Holds four settings values: whether to show notifications, an interval, a maximum count and
 * whether to show the embedded soft ad, with getters and setters.
 */
package com.talvifen.media.ad.bean;

public class SetInfo {

	private boolean showNotification;
	/**
	 * No unit or range is enforced here; any int, including zero or negative, is stored as given,
	 * and the same holds for maxCount.
	 */
	private int showIntev;
	private int maxCount;
	private boolean showEmbobSoft;

	public boolean isShowNotification() {
		return showNotification;
	}

	public void setShowNotification(boolean showNotification) {
		this.showNotification = showNotification;
	}

	public int getShowIntev() {
		return showIntev;
	}

	public void setShowIntev(int showIntev) {
		this.showIntev = showIntev;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public boolean isShowEmbobSoft() {
		return showEmbobSoft;
	}

	public void setShowEmbobSoft(boolean showEmbobSoft) {
		this.showEmbobSoft = showEmbobSoft;
	}

}
