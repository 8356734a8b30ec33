/*
 * Stand-in for the Easemob chat SDK's entry point: init starts the chat manager afresh over the
 * app's context.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EMChatManager.init(context.getApplicationContext());
	}
}
