/*
 * Contacts and Sms both extend Table, a ContentProvider whose onCreate builds a new in-memory
 * SQLite database from schema(). Table maps each URI to a table or view name through table(uri)
 * and passes query, insert, update and delete straight through to it. install registers both
 * providers for the test's resolver. addContact and addSms write rows through the ContentResolver
 * as the app would. dump reads the rows back in _id order as text lines for exact comparison.
 */
package com.example.xender.exchange.activity;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts ("com.android.contacts") and SMS ("sms") providers for the tests, which
 * Robolectric does not have: in-memory SQLite tables with the columns the app reads and writes.
 * data/phones is a view of the phone rows with their contact's display name, as on a phone.
 */
class PhoneProviders {

	/** The SMS provider's cursors, each as handed out, so a test can see that it was closed. */
	static final List<Cursor> smsCursors = new ArrayList<Cursor>();

	static void install() {
		// Cleared so the list holds only cursors opened during the current test.
		smsCursors.clear();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(Sms.class, "sms");
	}

	static void addContact(ContentResolver cr, String name, String number) {
		// The raw contact is inserted with no values. The id parsed from the returned URI links
		// the data rows to it.
		long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		// The same ContentValues is reused, so RAW_CONTACT_ID carries over and MIMETYPE is
		// replaced. Phone.NUMBER and StructuredName.DISPLAY_NAME are both the data1 column, so the
		// number replaces the name in this second row.
		v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, number);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
	}

	static void addSms(ContentResolver cr, String address, String body, long date, int type) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		v.put("type", type);
		cr.insert(Uri.parse("content://sms/"), v);
	}

	/** "name|number" for each phone row, and "address|body|date|type" for each SMS row. */
	static String dump(ContentResolver cr, boolean sms) {
		// Both queries sort by _id, so lines come out in insert order.
		Cursor c = sms ? cr.query(Uri.parse("content://sms/"), new String[] { "address", "body", "date", "type" }, null, null, "_id")
				: cr.query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, "_id");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Columns are joined by "|" with no leading separator; a null value appears as the
				// text "null".
				sb.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			sb.append('\n');
		}
		c.close();
		return sb.toString();
	}

	abstract static class Table extends ContentProvider {
		SQLiteDatabase db;

		abstract String[] schema();

		abstract String table(Uri uri);

		@Override
		public boolean onCreate() {
			// Each provider instance starts with an empty database that lives only in memory.
			db = SQLiteDatabase.create(null);
			for (String sql : schema()) {
				db.execSQL(sql);
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return db.query(table(uri), projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Passing "_id" as the null-column hack allows an insert with empty values, which
			// addContact's raw contact insert needs.
			return ContentUris.withAppendedId(uri, db.insert(table(uri), "_id", values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update(table(uri), values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(table(uri), selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	public static class Contacts extends Table {
		@Override
		String[] schema() {
			// The data columns data1 to data10 have no declared type, so any value fits. The
			// phones view keeps only phone rows and adds display_name from the same raw contact's
			// name row, the column Phone.DISPLAY_NAME reads.
			return new String[] { "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY)",
					"CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1, data2, data3,"
							+ " data4, data5, data6, data7, data8, data9, data10)",
					"CREATE VIEW phones AS SELECT p.*, (SELECT n.data1 FROM data n WHERE n.raw_contact_id = p.raw_contact_id"
							+ " AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM data p"
							+ " WHERE p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" };
		}

		@Override
		String table(Uri uri) {
			// Phone.CONTENT_URI has the path /data/phones and is sent to the view. Other URIs use
			// their first path segment, such as raw_contacts or data.
			return uri.getPath().startsWith("/data/phones") ? "phones" : uri.getPathSegments().get(0);
		}
	}

	public static class Sms extends Table {
		@Override
		String[] schema() {
			return new String[] { "CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER,"
					+ " type INTEGER, read INTEGER DEFAULT 0)" };
		}

		@Override
		String table(Uri uri) {
			// Every URI of this authority maps to the one sms table.
			return "sms";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			Cursor c = super.query(uri, projection, selection, args, sort);
			// Each cursor is kept so a test can check afterwards that the app closed it.
			smsCursors.add(c);
			return c;
		}
	}
}
