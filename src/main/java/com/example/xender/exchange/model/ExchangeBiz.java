/*
 * Merges a JSON list of received contacts with the stored contact list on a ThreadUtil worker,
 * then replaces the application's in-memory contact list with whatever
 * ShareFileUtil.getContactInfo returns.
 */
package com.example.xender.exchange.model;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.exchange.bean.ContactInfoBean;
import com.example.xender.utils.JsonUtil;
import com.example.xender.utils.ShareFileUtil;
import com.example.xender.utils.ThreadUtil;

import java.util.ArrayList;

public class ExchangeBiz {
	public void addContact(final String json){
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<ContactInfoBean> storedContacts = MyApplication.getInstance().getPhoneData().getContactList();
				ArrayList<ContactInfoBean> receivedContacts = JsonUtil.parseContactJson(json);
				ShareFileUtil.addContactInfo(receivedContacts,storedContacts);
				// The in-memory list is reloaded through getContactInfo after the merge, rather
				// than set from either list used above.
				MyApplication.getInstance().getPhoneData().setContactList(ShareFileUtil.getContactInfo(MyApplication.context));
			}
		});
	}
}
