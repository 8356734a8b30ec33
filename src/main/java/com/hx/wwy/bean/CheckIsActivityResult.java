package com.hx.wwy.bean;

public class CheckIsActivityResult extends BaseBean{

	private static final long serialVersionUID = 1L;
	private String topicId;
	private String activityState;
	/**
	 * Boxed Booleans stay null when unset, so check for null before unboxing.
	 */
	private Boolean isActivity;
	private Boolean isDeal;
	/**
	 * @return the isDeal
	 */
	public Boolean getIsDeal() {
		return isDeal;
	}
	/**
	 * @param isDeal the isDeal to set
	 */
	public void setIsDeal(Boolean isDeal) {
		this.isDeal = isDeal;
	}
	/**
	 * @return the isActivity
	 */
	public Boolean getIsActivity() {
		return isActivity;
	}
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
	 * @return the isActivity
	 */
	public Boolean isActivity() {
		// Returns the same field as getIsActivity; both accessors read one value.
		return isActivity;
	}
	/**
	 * @param isActivity the isActivity to set
	 */
	public void setIsActivity(Boolean isActivity) {
		this.isActivity = isActivity;
	}
	/**
	 * @return the activityState
	 */
	public String getActivityState() {
		return activityState;
	}
	/**
	 * @param activityState the activityState to set
	 */
	public void setActivityState(String activityState) {
		this.activityState = activityState;
	}
}
