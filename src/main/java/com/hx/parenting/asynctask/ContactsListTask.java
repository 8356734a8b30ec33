/*
 * Sends a JSON POST for a contact list and hands the reply on exactly as JsonPostTask does; only
 * the type differs.
 */
package com.hx.parenting.asynctask;

import android.content.Context;

import com.hx.parenting.listener.RequestListener;

import org.json.JSONObject;

/**
 * 通讯录等列表的请求任务，与JsonPostTask同一套实现
 */
public class ContactsListTask extends JsonPostTask {

	public ContactsListTask(JSONObject json, RequestListener listener, Context c) {
		super(json, listener, c);
	}
}
