/*
 * Plain holder of byte counts. Nothing here derives one value from another, so usedSize and
 * otherSize hold whatever the caller stores.
 */
package com.example.xender.bean;

/**
 * Byte totals for the statistics screen: traffic sent and received, and storage by kind.
 */
public class StatisticsInfo {
	/**
	 * long keeps totals above 2^31 bytes (about 2 GB) from overflowing.
	 */
	private long receiveSize;
	private long sendSize;
	private long apkSize;
	private long musicSize;
	private long photoSize;
	private long vedioSize;
	/**
	 * Not the sum of the kinds unless the caller stores it that way.
	 */
	private long usedSize;
	private long otherSize;

	public long getReceiveSize() {
		return receiveSize;
	}

	public void setReceiveSize(long receiveSize) {
		this.receiveSize = receiveSize;
	}

	public long getSendSize() {
		return sendSize;
	}

	public void setSendSize(long sendSize) {
		this.sendSize = sendSize;
	}

	public long getApkSize() {
		return apkSize;
	}

	public void setApkSize(long apkSize) {
		this.apkSize = apkSize;
	}

	public long getMusicSize() {
		return musicSize;
	}

	public void setMusicSize(long musicSize) {
		this.musicSize = musicSize;
	}

	public long getPhotoSize() {
		return photoSize;
	}

	public void setPhotoSize(long photoSize) {
		this.photoSize = photoSize;
	}

	public long getVedioSize() {
		return vedioSize;
	}

	public void setVedioSize(long vedioSize) {
		this.vedioSize = vedioSize;
	}

	public long getUsedSize() {
		return usedSize;
	}

	public void setUsedSize(long usedSize) {
		this.usedSize = usedSize;
	}

	public long getOtherSize() {
		return otherSize;
	}

	public void setOtherSize(long otherSize) {
		this.otherSize = otherSize;
	}
}
