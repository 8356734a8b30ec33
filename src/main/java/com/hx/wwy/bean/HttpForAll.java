/*
 * Reply bean carrying a list of MessageObj entries, each a type and type id pair; the list stays
 * null until set.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

public class HttpForAll extends BaseBean {
	private static final long serialVersionUID = 11342353252365L;
	
	private ArrayList<MessageObj> messageList;

	public ArrayList<MessageObj> getMessageList() {
		return messageList;
	}

	public void setMessageList(ArrayList<MessageObj> messageList) {
		this.messageList = messageList;
	}

}
