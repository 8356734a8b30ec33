/*
 * A page of activity reviews plus allCount, the total number of records, which can be compared
 * with the list size to tell whether more pages remain.
 */
package com.hx.wwy.bean;

import java.util.List;

/**
 * @Description 活动回顾列表结果集
 */
public class ReviewResult extends BaseBean {

	/**
	 * 记录总条数
	 */
	private int allCount;
	/**
	 * 回顾列表
	 */
	private List<ReviewList> reviewList;

	public int getAllCount() {
		return allCount;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public List<ReviewList> getReviewList() {
		return reviewList;
	}

	public void setReviewList(List<ReviewList> reviewList) {
		this.reviewList = reviewList;
	}

}
