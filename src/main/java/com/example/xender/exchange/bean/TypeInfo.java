/*
 * A mutable progress record for one category of exchanged data, holding its kind, counts, sizes,
 * file lists and a status. Listeners register on it and are told when setStatue changes the
 * status. Adding and removing listeners lock the instance. notifyChange copies the list under that
 * lock and calls the listeners outside it.
 */
package com.example.xender.exchange.bean;

import java.util.ArrayList;

public class TypeInfo {
	public String name = null;
	/**
	 * SmsContent.addSmsInfo sets num to the received message count and adds one to currutsize per
	 * inserted message.
	 */
	public int num = 0;
	public long size = 0;
	public int type = 0;
	public String typeStr;
	/**
	 * These kind codes differ from the numbers ShowDataAdapter switches on; there, 0 means music
	 * and 2 means photo.
	 */
	public static final int SMS = 1;
	public static final int CONTACT = 0;
	public long currutsize = 0;
	public int id = -1;
	public ArrayList<String> fileNames = new ArrayList<String>();
	public ArrayList<String> filePaths = new ArrayList<String>();
	/**
	 * The initial 3 equals MSG_WAITING.
	 */
	public int statue = 3;
	/**
	 * Stays null until the first listener is added.
	 */
	public ArrayList<OnExchangeChangeListenner> changeListenners;
	public boolean isLoaded = false;

	public static final int PHOTO = 2;
	public static final int MUSIC = 3;
	public static final int VIDEO = 4;
	public static final int APP = 5;

	/** 传输结束 */
	public static final int MSG_FINISH = 0;
	/** 开始传输 */
	public static final int MSG_START = 1;
	/** 进度改变 */
	public static final int MSG_PROGRESS = 2;
	/** 等待 */
	public static final int MSG_WAITING = 3;
	/** 异常等等 */
	public static final int MSG_FAIL = 4;

	public interface OnExchangeChangeListenner {
		void onChange(TypeInfo change);
	}

	/**
	 * A listener that is already registered, judged by equals, is not added again.
	 */
	public synchronized void addExchangeChangeListenner(
			OnExchangeChangeListenner exchangechangeListenner) {
		if (changeListenners == null
				|| !changeListenners.contains(exchangechangeListenner)) {
			if (changeListenners == null) {
				changeListenners = new ArrayList<TypeInfo.OnExchangeChangeListenner>();
			}
			changeListenners.add(exchangechangeListenner);
		}
	}

	public synchronized void removeExchangeChangeListenner(
			OnExchangeChangeListenner changeListenner) {
		if (changeListenners != null && changeListenners.contains(changeListenner)) {
			changeListenners.remove(changeListenner);
		}
	}

	public void notifyChange() {
		if (changeListenners != null) {
			// Loops over a copy taken under the lock, so a listener added or removed meanwhile, on
			// another thread or inside onChange, does not break the loop.
			ArrayList<OnExchangeChangeListenner> listenners;
			synchronized (this) {
				listenners = new ArrayList<OnExchangeChangeListenner>(changeListenners);
			}
			for (OnExchangeChangeListenner change : listenners) {
				// Each listener runs on the calling thread after the lock is released, so a slow
				// listener does not block other threads that add or remove listeners.
				change.onChange(TypeInfo.this);
			}
		}
	}

	/**
	 * Listeners hear of a change only through notifyChange. Assigning statue or any other field
	 * directly tells no one.
	 */
	public void setStatue(int statue) {
		this.statue = statue;
		notifyChange();
	}

	@Override
	public String toString() {
		return "TypeInfo [name=" + name + ", num=" + num + ", size=" + size
				+ ", type=" + type + ", typeStr=" + typeStr + ", currutsize="
				+ currutsize + ", id=" + id + ", fileNames=" + fileNames
				+ ", filePaths=" + filePaths + ", statue=" + statue
				+ ", isLoaded=" + isLoaded + ", changeListenners="
				+ changeListenners + "]";
	}

	
}
