/*
 * Video entry whose thumbnailvideo holds a decoded Bitmap, so every entry keeps its thumbnail in
 * memory.
 */
package com.example.xender.bean;

import android.graphics.Bitmap;

/**
 * A video from the media store with its thumbnail.
 */
public class VideoInfo extends BaseInfo {
	public long size;
	public String type;
	/** 时长, 毫秒 */
	public int videoTime;
	public String filename;
	public Bitmap thumbnailvideo;
}
