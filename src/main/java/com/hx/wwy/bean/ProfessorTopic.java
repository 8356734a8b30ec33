/*
 * One topic put to an expert: its id, title and status. topicStatus is a string, so a check for
 * the replied state compares text, not a number.
 */
package com.hx.wwy.bean;

/**
 * @Description 教授话题实体类
 */
public class ProfessorTopic {

	/**
	 * 话题ID
	 */
	private String topicId;
	/**
	 * 话题标题
	 */
	private String topicTitle;
	/**
	 * 话题状态，1为已回复
	 */
	private String topicStatus;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	public String getTopicStatus() {
		return topicStatus;
	}

	public void setTopicStatus(String topicStatus) {
		this.topicStatus = topicStatus;
	}

}
