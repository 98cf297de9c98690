/*
 * Holds one transfer entry and tells listeners about its progress. The socket code updates
 * currSize and msgStatus and calls notifyChange. List rows subscribe with addChangeListenner and
 * are called on the notifying thread, so a row that touches views must switch to the UI thread
 * itself. The listener list is guarded by this object's lock. click and msgStatus are volatile, so
 * a cancel set on the UI thread is seen by the transfer loop.
 */
package com.example.xender.bean;

import android.graphics.drawable.Drawable;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.utils.ShareFileUtil;

import java.util.ArrayList;

/**
 * One file of a transfer, sent or received, as kept in the queues and in the history table.
 * equals is left as identity: the queues remove by object, and every file of a batch shares one
 * date.
 */
public class Messages {
	/**
	 * Row id in the history table, handed to listeners as aid.
	 */
	private int id;
	private String userName;
	private int userIcon;
	/** 1 发送, 0 接收 */
	private int status;
	private String name;
	private long size;
	private String iconPath;
	private String filePath;
	/** 同一批发送的文件共用一个时间 */
	private long date;
	/** 加入队列的时间, 每个文件一个 */
	private long joinDate;
	/** 2 传输中, 1 成功, 0 失败. Read by the socket loops while another thread cancels. */
	private volatile int msgStatus;
	private String type;
	/** Set when the user cancels this file; the socket loops stop on it. */
	private volatile boolean click = false;
	/** Bytes moved so far, written by the socket loops. */
	public long currSize = 0;
	/**
	 * Accessed only inside code synchronized on this object.
	 */
	private ArrayList<OnChangeListenner> changeListenners = new ArrayList<OnChangeListenner>();

	public interface OnChangeListenner {
		void onChange(long aid, Messages value);
	}

	/**
	 * A listener already present is not added twice, since list rows register on every bind.
	 */
	public synchronized void addChangeListenner(OnChangeListenner changeListenner) {
		// contains compares with equals, which for most listeners means the same object.
		if (!changeListenners.contains(changeListenner)) {
			changeListenners.add(changeListenner);
		}
	}

	public synchronized void removeChangeListenner(OnChangeListenner changeListenner) {
		changeListenners.remove(changeListenner);
	}

	/**
	 * Calls every listener on the caller's thread, over a copy of the list so a listener added
	 * meanwhile does not break the loop.
	 */
	public void notifyChange() {
		ArrayList<OnChangeListenner> listenners;
		synchronized (this) {
			// A listener removed while the loop runs still receives this round's call.
			listenners = new ArrayList<OnChangeListenner>(changeListenners);
		}
		for (OnChangeListenner changeListenner : listenners) {
			// id is widened from int to long to fill aid.
			changeListenner.onChange(id, this);
		}
	}

	/**
	 * The icon inside the APK at filePath, or null when it cannot be read.
	 */
	public Drawable getAppIcon() {
		// filePath is read at call time, so this gives a useful icon only when the entry's file is
		// an APK.
		return ShareFileUtil.getShareFileUtil().getAppDrawable(MyApplication.getInstance(), filePath);
	}

	public long getCurrSize() {
		return currSize;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(int userIcon) {
		this.userIcon = userIcon;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getJoinDate() {
		return joinDate;
	}

	public void setJoinDate(long joinDate) {
		this.joinDate = joinDate;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Lists every field except the listener list.
		return "Messages [id=" + id + ", userName=" + userName + ", userIcon="
				+ userIcon + ", status=" + status + ", name=" + name
				+ ", size=" + size + ", iconPath=" + iconPath + ", filePath="
				+ filePath + ", date=" + date + ", joinDate=" + joinDate
				+ ", msgStatus=" + msgStatus + ", type=" + type + ", click="
				+ click + ", currSize=" + currSize + "]";
	}
}
