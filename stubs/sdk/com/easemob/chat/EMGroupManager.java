/*
 * Stand-in for the Easemob chat SDK's group manager. Groups live on the chat server, which can't
 * be had: no group event ever arrives here, so a listener added is not kept.
 */
package com.easemob.chat;

import com.easemob.EMGroupChangeListener;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void addGroupChangeListener(EMGroupChangeListener listener) {
	}
}
