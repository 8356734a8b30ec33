package com.hx.wwy.bean;

/**
 * Share data for one topic; every field is a plain string and none is checked or parsed here.
 */
public class GetTopicShareResult extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String topicId;
	private String topicTopic;
	/**
	 * Field and accessor names match exactly, so renaming one side alone leaves the other
	 * unmatched.
	 */
	private String topicBreif;
	private String picAdd;
	/**
	 * shareUrl is stored as given, with no check of its form.
	 */
	private String shareUrl;
	/**
	 * @return the topicId
	 */
	public String getTopicId() {
		return topicId;
	}
	/**
	 * @param topicId the topicId to set
	 */
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	/**
	 * @return the topicTopic
	 */
	public String getTopicTopic() {
		return topicTopic;
	}
	/**
	 * @param topicTopic the topicTopic to set
	 */
	public void setTopicTopic(String topicTopic) {
		this.topicTopic = topicTopic;
	}
	/**
	 * @return the topicBreif
	 */
	public String getTopicBreif() {
		return topicBreif;
	}
	/**
	 * @param topicBreif the topicBreif to set
	 */
	public void setTopicBreif(String topicBreif) {
		this.topicBreif = topicBreif;
	}
	/**
	 * @return the picAdd
	 */
	public String getPicAdd() {
		return picAdd;
	}
	/**
	 * @param picAdd the picAdd to set
	 */
	public void setPicAdd(String picAdd) {
		this.picAdd = picAdd;
	}
	/**
	 * @return the shareUrl
	 */
	public String getShareUrl() {
		return shareUrl;
	}
	/**
	 * @param shareUrl the shareUrl to set
	 */
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	
}
