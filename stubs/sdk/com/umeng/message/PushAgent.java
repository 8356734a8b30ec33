/*
 * Stand-in for the Umeng push SDK's agent. There is no push server: enable() registers this
 * install by making its device token once (see UmengRegistrar), and the message handler that the
 * app sets is kept so that the SDK side (a test) can hand it a message:
 * PushAgent.getInstance(ctx).getMessageHandler().dealWithCustomMessage(ctx, new UMessage(json)).
 */
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {

	private static PushAgent instance;

	private Context context;

	private UmengMessageHandler messageHandler = new UmengMessageHandler();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * Does nothing here, whereas Umeng's onAppStart records the app's start for its push
	 * statistics.
	 */
	public void onAppStart() {
	}

	public void enable() {
		if (UmengRegistrar.getRegistrationId(context) == null) {
			UmengRegistrar.preferences(context).edit()
					.putString(UmengRegistrar.KEY_TOKEN, UUID.randomUUID().toString().replace("-", ""))
					.commit();
		}
	}

	public void setMessageHandler(UmengMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}
}
