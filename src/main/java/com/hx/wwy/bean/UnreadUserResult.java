/*
 * Bean holding the unread users as a plain string list; null until set.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

public class UnreadUserResult extends BaseBean {
	private ArrayList<String> unReadUsers;

	public ArrayList<String> getUnReadUsers() {
		return unReadUsers;
	}

	public void setUnReadUsers(ArrayList<String> unReadUsers) {
		this.unReadUsers = unReadUsers;
	}

}
