/*
 * Reply bean that repeats Community's advertisement, deal-type, question-count and status fields.
 * It adds an unread-topic count, a user state and a ForumType list. Its two primitives,
 * inhibitStatus and topicUnread, default to false and 0 when never set. Because of that, absence
 * cannot be told apart from a real false or zero.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

public class NewEducation extends BaseBean{

	private static final long serialVersionUID = 14352424234L;
	
	// 广告
	private ArrayList<AdResult> advertisementList;

	private ArrayList<DealType> dealTypeList;
	
	/**
	 * The count is kept as a string, so callers must parse it before comparing or adding.
	 */
	private String questionsNum;//首页问题数据总数
	private boolean inhibitStatus;//是否用户被邀请  TRUE  FALSE
	
	private int topicUnread; //未查看话题
	private String userState;//用户状态
	/**
	 * The getter returns this same list object, so changes made by callers affect this bean.
	 */
	private ArrayList<ForumType> forumTypeList;
	
	public ArrayList<ForumType> getForumTypeList() {
		return forumTypeList;
	}

	public void setForumTypeList(ArrayList<ForumType> forumTypeList) {
		this.forumTypeList = forumTypeList;
	}

	public String getUserState() {
		return userState;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

	public int getTopicUnread() {
		return topicUnread;
	}

	public void setTopicUnread(int topicUnread) {
		this.topicUnread = topicUnread;
	}

	public boolean isInhibitStatus() {
		return inhibitStatus;
	}

	public void setInhibitStatus(boolean inhibitStatus) {
		this.inhibitStatus = inhibitStatus;
	}

	public String getQuestionsNum() {
		return questionsNum;
	}

	public void setQuestionsNum(String questionsNum) {
		this.questionsNum = questionsNum;
	}

	public ArrayList<AdResult> getAdvertisementList() {
		return advertisementList;
	}

	public void setAdvertisementList(ArrayList<AdResult> advertisementList) {
		this.advertisementList = advertisementList;
	}

	public ArrayList<DealType> getDealTypeList() {
		return dealTypeList;
	}

	public void setDealTypeList(ArrayList<DealType> dealTypeList) {
		this.dealTypeList = dealTypeList;
	}
}
