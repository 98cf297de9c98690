/*
 * Holds one text message as four strings and defines value equality over all of them, so messages
 * can be compared or kept in hash sets. Null fields are allowed: equals treats two nulls as equal
 * and hashCode maps null to 0.
 */
package com.example.xender.exchange.bean;

/**
 * One SMS as read from or written to the SMS provider, all fields as strings. Two messages are
 * equal when date, number, body and type all match, which is how received duplicates are found.
 */
public class SmsInfo {
	private String date;
	private String phoneNumber;
	private String smsbody;
	private String type;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getSmsbody() {
		return smsbody;
	}

	public void setSmsbody(String smsbody) {
		this.smsbody = smsbody;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier scheme, so fields that are equal under same() always give
		// the same hash.
		int result = 1;
		result = 31 * result + ((date == null) ? 0 : date.hashCode());
		result = 31 * result + ((phoneNumber == null) ? 0 : phoneNumber.hashCode());
		result = 31 * result + ((smsbody == null) ? 0 : smsbody.hashCode());
		result = 31 * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SmsInfo))
			return false;
		SmsInfo other = (SmsInfo) obj;
		return same(date, other.date) && same(phoneNumber, other.phoneNumber)
				&& same(smsbody, other.smsbody) && same(type, other.type);
	}

	/**
	 * Compares strings with null allowed: same(null, null) is true and same(null, "x") is false.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
