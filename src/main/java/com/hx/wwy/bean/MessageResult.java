/*
 * Reply bean with a message total, two unread counts and a MessageList list, on top of BaseBean.
 * The counts are boxed Integers, so they are null, not 0, when absent, and they need a null check
 * before unboxing.
 */
package com.hx.wwy.bean;

import java.util.List;

public class MessageResult extends BaseBean{
	private Integer messageTotal;

	private Integer messageUnread;
	private Integer replyUnread;
	private List<MessageList> messageList ;
	public Integer getMessageUnread() {
		return messageUnread;
	}

	public void setMessageUnread(Integer messageUnread) {
		this.messageUnread = messageUnread;
	}

	public Integer getMessageTotal() {
		return messageTotal;
	}

	public void setMessageTotal(Integer messageTotal) {
		this.messageTotal = messageTotal;
	}

	public List<MessageList> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<MessageList> messageList) {
		this.messageList = messageList;
	}

	public Integer getReplyUnread() {
		return replyUnread;
	}

	public void setReplyUnread(Integer replyUnread) {
		this.replyUnread = replyUnread;
	}
}
