/*
 * Stand-in for the Easemob chat SDK's group manager. Groups live on the chat server, which can't
 * be had: userRemoved(groupId, groupName) is what the server's notice would do, calling the
 * registered listeners.
 */
package com.easemob.chat;

import com.easemob.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static EMGroupManager instance = new EMGroupManager();

	private final List<EMGroupChangeListener> listeners = new ArrayList<EMGroupChangeListener>();

	static void init() {
		instance = new EMGroupManager();
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void addGroupChangeListener(EMGroupChangeListener listener) {
		listeners.add(listener);
	}

	public void userRemoved(String groupId, String groupName) {
		for (EMGroupChangeListener listener : new ArrayList<EMGroupChangeListener>(listeners)) {
			listener.onUserRemoved(groupId, groupName);
		}
	}
}
