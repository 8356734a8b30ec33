/*
 * Stand-in for the Easemob chat SDK's conversation: the messages with one user or in one group,
 * oldest first, kept by EMChatManager.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String userName;

	private final boolean isGroup;

	final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName, boolean isGroup) {
		this.userName = userName;
		this.isGroup = isGroup;
	}

	public String getUserName() {
		return userName;
	}

	public boolean getIsGroup() {
		return isGroup;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.unread) {
				count++;
			}
		}
		return count;
	}

	public void removeMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.msgId.equals(msgId)) {
				messages.remove(message);
				break;
			}
		}
		EMChatManager.getInstance().removeMessage(msgId);
	}

	public void resetUnreadMsgCount() {
		for (EMMessage message : messages) {
			message.unread = false;
		}
		EMChatManager.getInstance().markRead(userName);
	}
}
