/*
 * Stand-in for the Umeng push SDK's message handler, which the app overrides. The base class
 * builds no notification (the app makes its own) and ignores custom messages.
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	/**
	 * Always null here, whereas Umeng's base handler builds the SDK's default notification.
	 */
	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}
}
