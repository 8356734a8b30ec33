/*
 * Stand-in for the Easemob chat SDK's message: who sent it to whom (a user, or a group for a group
 * chat), its type, body text, time and whether it is still unread.
 */
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VOICE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	String msgId = UUID.randomUUID().toString();

	long msgTime = System.currentTimeMillis();

	boolean unread;

	final Type type;

	final ChatType chatType;

	final String from;

	final String to;

	final String text;

	public EMMessage(Type type, ChatType chatType, String from, String to, String text) {
		this.type = type;
		this.chatType = chatType;
		this.from = from;
		this.to = to;
		this.text = text;
	}

	public String getMsgId() {
		return msgId;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/** The body of a text message. */
	public String getText() {
		return text;
	}
}
