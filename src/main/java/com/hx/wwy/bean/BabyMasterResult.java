/*
 * Baby-expert topic reply holding the total record count, the DealType category list and the topic
 * list. The categories use ArrayList, while the topics are declared as List.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 宝宝达人话题列表结果集
 */
public class BabyMasterResult extends BaseBean {

	/**
	 * 记录总条数
	 */
	private int allCount;
	/**
	 * 分类列表
	 */
	private ArrayList<DealType> dealTypeList;
	/**
	 * 话题列表
	 */
	private List<TopicList> topicList;

	public int getAllCount() {
		return allCount;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public ArrayList<DealType> getDealTypeList() {
		return dealTypeList;
	}

	public void setDealTypeList(ArrayList<DealType> dealTypeList) {
		this.dealTypeList = dealTypeList;
	}

	public List<TopicList> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<TopicList> topicList) {
		this.topicList = topicList;
	}

}
