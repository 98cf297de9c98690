/*
 * Song entry whose file URL is stored in BaseInfo.path, so getFileUrl and setFileUrl read and
 * write the same field as getPath and setPath.
 */
package com.example.xender.bean;

/**
 * A song from the media store. The file URL is the item's path, which the player and the send
 * list both read.
 */
public class MusicInfo extends BaseInfo {
	private String musicName;
	private String musicSinger;
	/** 时长, 毫秒 */
	private int during;
	private String alburtArt;
	private long musicSize;

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getMusicSinger() {
		return musicSinger;
	}

	public void setMusicSinger(String musicSinger) {
		this.musicSinger = musicSinger;
	}

	public int getDuring() {
		return during;
	}

	public void setDuring(int during) {
		this.during = during;
	}

	public String getFileUrl() {
		// Same field as getPath: setting either one changes both.
		return path;
	}

	public void setFileUrl(String fileUrl) {
		this.path = fileUrl;
	}

	public String getAlburtArt() {
		return alburtArt;
	}

	public void setAlburtArt(String alburtArt) {
		this.alburtArt = alburtArt;
	}

	public long getMusicSize() {
		return musicSize;
	}

	public void setMusicSize(long musicSize) {
		this.musicSize = musicSize;
	}
}
