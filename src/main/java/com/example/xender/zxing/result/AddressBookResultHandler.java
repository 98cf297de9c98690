/*
 * Turns a scanned contact card into an Android contact insert: the shared result dialog shows the
 * card text, and the negative button fills an insert intent from the parsed fields. Only the first
 * name, phone, email and address are carried over.
 */
package com.example.xender.zxing.result;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Contacts;
import android.widget.Toast;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * 类描述：地址簿结果处理类
 * 
 */
public final class AddressBookResultHandler extends ResultHandler {

	@Override
	public String getRightButtonName() {
		return "添加到联系人";
	}

	@Override
	public DialogInterface.OnClickListener getRightListener() {
		return new DialogInterface.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cast holds because the factory builds this handler only for ADDRESSBOOK
				// results.
				AddressBookParsedResult addressResult = (AddressBookParsedResult) rawResult;
				String[] names = addressResult.getNames();
				String[] numbers = addressResult.getPhoneNumbers();
				String[] emails = addressResult.getEmails();
				String note = addressResult.getNote();
				String[] addresses = addressResult.getAddresses();
				String address;
				// A missing or empty address list leaves the postal extra null rather than reading
				// index zero.
				if (addresses == null || addresses.length < 1) {
					address = null;
				} else {
					address = addresses[0];
				}
				String org = addressResult.getOrg();
				String title = addressResult.getTitle();

				// Built on the deprecated Contacts provider, hence the suppressed warning; null
				// values are put as extras as they are.
				Intent intent = new Intent(Intent.ACTION_INSERT,
						Contacts.People.CONTENT_URI);
				intent.putExtra(Contacts.PeopleColumns.NAME,
						names != null ? names[0] : null);
				intent.putExtra(Contacts.PeopleColumns.NOTES, note);
				intent.putExtra(Contacts.Intents.Insert.POSTAL, address);
				intent.putExtra(Contacts.Intents.Insert.COMPANY, org);
				intent.putExtra(Contacts.Intents.Insert.JOB_TITLE, title);
				intent.putExtra(Contacts.Intents.Insert.PHONE,
						numbers != null ? numbers[0] : null);
				intent.putExtra(Contacts.Intents.Insert.EMAIL,
						emails != null ? emails[0] : null);
				// If no activity handles the insert, the exception is caught and a short toast is
				// shown.
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(activity, "格式不正确", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	public AddressBookResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
