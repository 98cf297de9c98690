/*
 * Process-wide store of transfer messages kept in three Vectors: msgs for finished or
 * database-loaded entries, sendMsgs for outgoing ones and tempMsgs for incoming ones in progress.
 * ShareBiz adds to the two queues, the server threads and cancel methods move entries into msgs,
 * and clickAddMore pages older rows in from MessageBiz. All access goes through getHandlerManager,
 * whose first call loads the first page.
 */
package com.example.xender.model;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.Messages;
import com.example.xender.db.MessageBiz;

import java.util.ArrayList;
import java.util.Vector;

public class HandlerManager {
	private Vector<Messages> msgs;
	private Vector<Messages> tempMsgs;
	private Vector<Messages> sendMsgs;
	private MessageBiz biz;
	/**
	 * Passed to findMsgByPage as the paging position; it grows by PAGE_SIZE per loaded page and
	 * also by one per added send or receive message.
	 */
	private int count = 0;
	private final int PAGE_SIZE = 10;
	private static HandlerManager manager;

	private HandlerManager() {
		msgs = new Vector<Messages>();
		tempMsgs = new Vector<Messages>();
		sendMsgs = new Vector<Messages>();
		msgs.clear();
		count = 0;
		biz = new MessageBiz(MyApplication.context);
		clickAddMore();
	}

	public Vector<Messages> getMsgs() {
		return msgs;
	}
	
	public Vector<Messages> getTempMsgs() {
		return tempMsgs;
	}

	public Vector<Messages> getSendMsgs() {
		return sendMsgs;
	}

	public void addSendMsg(Messages msg) {
		if (!sendMsgs.contains(msg)) {
			sendMsgs.add(msg);
			count++;
		}
	}
	public void addTempMsg(Messages msg) {
		if (!tempMsgs.contains(msg)) {
			tempMsgs.add(msg);
			count++;
		}
	}
	/** 这里的都是已经保存到数据库的信息 */
	public void updateSendMsg(Messages msg) {
		try {
			if (sendMsgs.contains(msg)) {
				sendMsgs.remove(msg);
				msgs.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 这里的都是已经保存到数据库的信息 */
	public void updateTempMsg(Messages msg) {
		try {
			if (tempMsgs.contains(msg)) {
				tempMsgs.remove(msg);
				msgs.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelAll() {
		try {
			// Cancelled entries get status 0 and stay visible in msgs; each queue is cleared only
			// after its loop has moved every entry.
			for (Messages msg : sendMsgs) {
				msg.setMsgStatus(0);
				msgs.add(msg);
			}
			sendMsgs.clear();

			for (Messages msg : tempMsgs) {
				msg.setMsgStatus(0);
				msgs.add(msg);
			}
			tempMsgs.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void cancelSendAll() {
		try {
			for (Messages msg : sendMsgs) {
				msg.setMsgStatus(0);
				msgs.add(msg);
			}
			sendMsgs.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void cancelReceiveAll() {
		try {
			for (Messages msg : tempMsgs) {
				msg.setMsgStatus(0);
				msgs.add(msg);
			}
			tempMsgs.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean clickAddMore() {
		// E.g. count 0 loads a page and becomes 10, then 20; an empty or null page leaves count
		// unchanged and returns false.
		ArrayList<Messages> temp = biz.findMsgByPage(count, PAGE_SIZE);
		if (temp != null && !temp.isEmpty()) {
			msgs.addAll(temp);
			count += PAGE_SIZE;
			return true;
		} else {
			return false;
		}
	}
	

	public static HandlerManager getHandlerManager() {
		if (manager == null) {
			manager = new HandlerManager();
		}
		return manager;
	}

	public Messages getReceiveMsg(long date) {
		Messages found = null;
		// Searches a copy so other threads adding to tempMsgs do not disturb the loop; the first
		// entry with that date wins, and the result is null if none matches.
		ArrayList<Messages> tmpMsgs=new ArrayList<Messages>(tempMsgs);
		for (Messages msg : tmpMsgs) {
			if (date == msg.getDate()) {
				found = msg;
				break;
			}
		}
		tmpMsgs.clear();
		return found;
	}
	
	public void removeMsg(Messages msg) {
		if (msgs.contains(msg)) {
			msgs.remove(msg);
		} else if (sendMsgs.contains(msg)) {
			sendMsgs.remove(msg);
		} else if (tempMsgs.contains(msg)) {
			tempMsgs.remove(msg);
		}
	}
	
	/**
	 * Only msgs is cleared; the two queues and count keep their values.
	 */
	public void removeAll() {
		msgs.clear();
	}
}
