/*
 * Reply for the activity list. allCount is the total record count reported by the server, sent
 * alongside the list of activities.
 */
package com.hx.wwy.bean;

import java.util.List;

/**
 * @Description 活动列表结果集
 */
public class ActivityResult extends BaseBean {

	/**
	 * 记录总条数
	 */
	private int allCount;
	/**
	 * 活动列表
	 */
	private List<ActivityList> activityList;

	public int getAllCount() {
		return allCount;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public List<ActivityList> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<ActivityList> activityList) {
		this.activityList = activityList;
	}

}
