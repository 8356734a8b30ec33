/*
 * Parses a contact-list reply and, when the result code is 100, saves the whole list through
 * ContactDao; any other code, or a cancellation, leaves the stored contacts untouched.
 */
package com.hx.parenting.listener;

import android.content.Context;

import com.hx.wwy.bean.ContactResult;
import com.hx.wwy.dao.ContactDao;
import com.hx.wwy.util.JsonUtil;

/**
 * 群组变化后重新取到的通讯录，存入本地
 */
public class ContactsListCallback implements RequestListener {

	private Context context;

	public ContactsListCallback(MyGroupChangeListener listener, Context context) {
		this.context = context;
	}

	@Override
	public void onRequstComplete(String result) {
		ContactResult contacts = JsonUtil.fromJson(result, ContactResult.class);
		if (contacts.getResultCode() == 100) {
			new ContactDao(context).saveContactList(contacts);
		}
	}

	@Override
	public void onRequstCancelled() {
	}
}
