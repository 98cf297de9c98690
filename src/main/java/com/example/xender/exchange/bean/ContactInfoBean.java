/*
 * Holds one contact's name and three lists of phone, e-mail and postal entries, each entry a small
 * bean with its own type code. equals and hashCode look only at the name and the set of
 * phone-number strings. They ignore number order, repeated numbers, number types, e-mails and
 * addresses. This lets the class serve as a key in hash-based collections when duplicates are
 * searched for.
 */
package com.example.xender.exchange.bean;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A contact with its phone numbers, e-mail addresses and postal addresses. Two contacts are equal
 * when they have the same name and the same set of phone numbers, so a received contact already
 * on the phone is not added again.
 */
public class ContactInfoBean {
	private String nick;
	/**
	 * The list is public and mutable, and the number set behind equals and hashCode changes when
	 * it changes, so a bean should not be edited while it sits in a HashSet or HashMap.
	 */
	public ArrayList<JennPhone> phoneList = new ArrayList<JennPhone>();
	public ArrayList<JennEmail> emailList = new ArrayList<JennEmail>();
	public ArrayList<JennAdrress> structuredList = new ArrayList<JennAdrress>();

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * The set is rebuilt on every call; a null number goes in as a null element, which HashSet
	 * allows.
	 */
	private HashSet<String> getNumbers() {
		HashSet<String> numbers = new HashSet<String>();
		for (JennPhone phone : phoneList) {
			numbers.add(phone.getNumber());
		}
		return numbers;
	}

	@Override
	public int hashCode() {
		// Hashes the name and the number set the same way equals compares them. For example, "Ann"
		// with numbers [123, 123] and "Ann" with [123] give equal sets and therefore the same
		// hash.
		return 31 * ((nick == null) ? 0 : nick.hashCode()) + getNumbers().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ContactInfoBean))
			return false;
		ContactInfoBean other = (ContactInfoBean) obj;
		// Two null names count as equal, and a null name never equals a non-null one.
		if (nick == null ? other.nick != null : !nick.equals(other.nick))
			return false;
		return getNumbers().equals(other.getNumbers());
	}

	/** 电话号码, type 为 Phone.TYPE */
	public static class JennPhone {
		private String number;
		private int type;

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	/** 邮箱, type 为 Email.TYPE */
	public static class JennEmail {
		private String adress;
		private int type;

		public String getAdress() {
			return adress;
		}

		public void setAdress(String adress) {
			this.adress = adress;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	/** 通讯地址, type 为 StructuredPostal.TYPE */
	public static class JennAdrress {
		private String country;
		private String city;
		private String street;
		private String postcod;
		private int type;

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getStreet() {
			return street;
		}

		public void setStreet(String street) {
			this.street = street;
		}

		public String getPostcod() {
			return postcod;
		}

		public void setPostcod(String postcod) {
			this.postcod = postcod;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
