/*
 * Holds unread counts for several sections in one reply, on top of BaseBean's shared fields. Each
 * count is a boxed Integer, so a section missing from the data stays null rather than 0. Callers
 * must check for null before unboxing. The getters and setters only read and write the fields.
 */
package com.hx.wwy.bean;

/**
 * 此类的功能是：所有未读数
 */
public class AllUnReadResult extends BaseBean {

	private Integer feedBackUnread; // 意见反馈 未读数
	private Integer questionUnread; // 老师答疑 未读数
	private Integer homeworkUnread; // 家庭作业 未读数
	private Integer noticUnread; // 通知公告 未读数
	private Integer dynamicBoardUnread; // 动态版 未读数

	/**
	 * Message and reply unread counts, also nullable; MessageResult carries the same two fields.
	 */
	private Integer messageUnread;
	private Integer replyUnread;

	public Integer getFeedBackUnread() {
		return feedBackUnread;
	}

	public void setFeedBackUnread(Integer feedBackUnread) {
		this.feedBackUnread = feedBackUnread;
	}

	public Integer getQuestionUnread() {
		return questionUnread;
	}

	public void setQuestionUnread(Integer questionUnread) {
		this.questionUnread = questionUnread;
	}

	public Integer getHomeworkUnread() {
		return homeworkUnread;
	}

	public void setHomeworkUnread(Integer homeworkUnread) {
		this.homeworkUnread = homeworkUnread;
	}

	public Integer getNoticUnread() {
		return noticUnread;
	}

	public void setNoticUnread(Integer noticUnread) {
		this.noticUnread = noticUnread;
	}

	public Integer getDynamicBoardUnread() {
		return dynamicBoardUnread;
	}

	public void setDynamicBoardUnread(Integer dynamicBoardUnread) {
		this.dynamicBoardUnread = dynamicBoardUnread;
	}

	public Integer getMessageUnread() {
		return messageUnread;
	}

	public void setMessageUnread(Integer messageUnread) {
		this.messageUnread = messageUnread;
	}

	public Integer getReplyUnread() {
		return replyUnread;
	}

	public void setReplyUnread(Integer replyUnread) {
		this.replyUnread = replyUnread;
	}

}
