/*
 * Wraps the list of replies to one piece of feedback; the setter stores the given list as it is
 * and the getter returns it.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

/** 
* @Description 反馈回复实体类
*/
public class FeedbackReplyListResult extends BaseBean{

    private static final long serialVersionUID = -4790518910919947776L;
	private ArrayList<FeedbackReplyDto> replyList;//反馈回复列表
	
	public ArrayList<FeedbackReplyDto> getReplyList() {
		return replyList;
	}
	public void setReplyList(ArrayList<FeedbackReplyDto> replyList) {
		this.replyList = replyList;
	}
}
