/*
 * Carries one feedback question, when it was asked, and the reply to it; state is kept as a
 * string, so callers must compare it as text rather than as a number.
 */
package com.hx.wwy.bean;

/**
 * @Description 反馈回复实体类
 */
public class FeedbackReplyDto {

	/**
	 * 反馈内容
	 */
	private String question;
	/**
	 * 反馈时间
	 */
	private String questionDate;
	/**
	 * 回复内容
	 */
	private String reply;
	/**
	 * 回复状态，1为已回复
	 */
	private String state;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getQuestionDate() {
		return questionDate;
	}

	public void setQuestionDate(String questionDate) {
		this.questionDate = questionDate;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
