package com.talvifen.media.manager.integrate.runninginfo.entity;

/**
 * 一条异常记录，对应 exceptions 表的一行 (id, className, type, message, stack, date)。
 */
public class ExceptionEntity {
	private long eid;
	private String className;
	private String type;
	private String message;
	private String stack;
	private String date;

	public long getEid() {
		return eid;
	}

	public void setEid(long eid) {
		this.eid = eid;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
