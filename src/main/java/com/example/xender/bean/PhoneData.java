/*
 * Shared store that a loader thread fills one category at a time while the screens poll the flags.
 * The flags are volatile, so a reader that sees a flag true also sees any list stored before that
 * flag was set. The loader therefore stores each list first and then sets its flag. The lists are
 * plain ArrayLists returned by reference, so they can be read without a lock only after their flag
 * is true. typeMap is a ConcurrentHashMap, so summaries can be put and read from different
 * threads.
 */
package com.example.xender.bean;

import com.example.xender.exchange.bean.ContactInfoBean;
import com.example.xender.exchange.bean.SmsInfo;
import com.example.xender.exchange.bean.TypeInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the phone holds, filled category by category on a loader thread while the screens read it.
 * Each flag turns true once its list is stored: local means the four media lists (photos, apps,
 * videos, music), all means every category including SMS and contacts. The type map holds one
 * summary per category, keyed by its Constant name.
 */
public class PhoneData {
	/**
	 * Pictures grouped by folder; imagelist and photolist hold single pictures.
	 */
	private ArrayList<PhotosInfo> photoslist = new ArrayList<PhotosInfo>();
	private ArrayList<PhotoInfo> imagelist = new ArrayList<PhotoInfo>();
	private ArrayList<PhotoInfo> photolist = new ArrayList<PhotoInfo>();
	private ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
	private ArrayList<VideoInfo> videoList = new ArrayList<VideoInfo>();
	private ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
	private ArrayList<SmsInfo> smsList = new ArrayList<SmsInfo>();
	private ArrayList<ContactInfoBean> contactList = new ArrayList<ContactInfoBean>();
	/**
	 * ConcurrentHashMap rejects null keys and values, so each category needs a non-null name and a
	 * non-null summary.
	 */
	private Map<String, TypeInfo> typeMap = new ConcurrentHashMap<String, TypeInfo>();

	/**
	 * Every flag starts false and changes only through its setter.
	 */
	private volatile boolean photoLoaded = false;
	private volatile boolean imageLoaded = false;
	private volatile boolean appLoaded = false;
	private volatile boolean videoLoaded = false;
	private volatile boolean musicLoaded = false;
	/**
	 * Set directly by the loader and not computed from the four media flags; the setter does not
	 * check them.
	 */
	private volatile boolean localLoaded = false;
	private volatile boolean smsLoaded = false;
	private volatile boolean contactLoaded = false;
	/**
	 * Also set directly, with no check against the other flags.
	 */
	private volatile boolean allLoaded = false;

	public ArrayList<PhotosInfo> getPhotoslist() {
		// Returns the stored list itself; after a setter call, readers get the new list only on
		// their next get.
		return photoslist;
	}

	public void setPhotoslist(ArrayList<PhotosInfo> photoslist) {
		this.photoslist = photoslist;
	}

	public ArrayList<PhotoInfo> getImagelist() {
		return imagelist;
	}

	public void setImagelist(ArrayList<PhotoInfo> imagelist) {
		this.imagelist = imagelist;
	}

	public void setPhotolist(ArrayList<PhotoInfo> photolist) {
		this.photolist = photolist;
	}

	public ArrayList<AppInfo> getAppList() {
		return appList;
	}

	public void setAppList(ArrayList<AppInfo> appList) {
		this.appList = appList;
	}

	public ArrayList<VideoInfo> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<VideoInfo> videoList) {
		this.videoList = videoList;
	}

	public ArrayList<MusicInfo> getMusicList() {
		return musicList;
	}

	public void setMusicList(ArrayList<MusicInfo> musicList) {
		this.musicList = musicList;
	}

	public ArrayList<SmsInfo> getSmsList() {
		return smsList;
	}

	public void setSmsList(ArrayList<SmsInfo> smsList) {
		this.smsList = smsList;
	}

	public ArrayList<ContactInfoBean> getContactList() {
		return contactList;
	}

	public void setContactList(ArrayList<ContactInfoBean> contactList) {
		this.contactList = contactList;
	}

	public Map<String, TypeInfo> getTypeMap() {
		return typeMap;
	}

	public boolean isAppLoaded() {
		return appLoaded;
	}

	public boolean isVideoLoaded() {
		return videoLoaded;
	}

	public boolean isPhotoLoaded() {
		return photoLoaded;
	}

	public void setPhotoLoaded(boolean photoLoaded) {
		this.photoLoaded = photoLoaded;
	}

	public void setImageLoaded(boolean imageLoaded) {
		this.imageLoaded = imageLoaded;
	}

	public void setAppLoaded(boolean appLoaded) {
		this.appLoaded = appLoaded;
	}

	public void setVideoLoaded(boolean videoLoaded) {
		this.videoLoaded = videoLoaded;
	}

	public boolean isMusicLoaded() {
		return musicLoaded;
	}

	public void setMusicLoaded(boolean musicLoaded) {
		this.musicLoaded = musicLoaded;
	}

	public boolean isLocalLoaded() {
		return localLoaded;
	}

	public void setLocalLoaded(boolean localLoaded) {
		this.localLoaded = localLoaded;
	}

	public void setSmsLoaded(boolean smsLoaded) {
		this.smsLoaded = smsLoaded;
	}

	public void setContactLoaded(boolean contactLoaded) {
		this.contactLoaded = contactLoaded;
	}

	public boolean isAllLoaded() {
		return allLoaded;
	}

	public void setAllLoaded(boolean allLoaded) {
		this.allLoaded = allLoaded;
	}
}
